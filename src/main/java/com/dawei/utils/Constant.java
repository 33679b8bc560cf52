package com.dawei.utils;

/**
 * The app's switches and the values that its screens share.
 */
public class Constant {

	public static boolean IS_MAOPAO = false;
	public static boolean SHOW_AD = true;
	public static final int FREECOUNT = 3;

	public static boolean MAKE_WAP = true;
	public static boolean MAKE_YOUMI = true;
	public static boolean MAKE_DIANJIN = true;

	public static String ROMPATH;
	public static String BIOSPATH;

	public static int customer_balance_wp;
	public static int customer_balance_ym;
	public static int customer_balance_dj;
}
