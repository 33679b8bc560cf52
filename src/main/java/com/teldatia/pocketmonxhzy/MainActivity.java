/*
 * Launcher screen that gates starting the bundled ROM behind a play counter kept in the
 * MainActivity preferences, with buttons for the points screen and a guide screen. A play click
 * runs detectPlayCounts; if play is allowed, UnpackRom.unpackTheRom gets unpackHandler. That
 * handler shows a spinner on message 0, and on message 1 dismisses it and launches the emulator.
 * One second after init, initHandler calls initExteralPath and then unpackGbaBios. The ff and rr
 * counters in the same preferences decide when pop ads appear.
 */
package com.teldatia.pocketmonxhzy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.bodong.dianjinweb.DianJinPlatform;
import com.dawei.utils.AdsInitialize;
import com.dawei.utils.Constant;
import com.dawei.utils.DonateDialog;
import com.dawei.utils.RaidersActivity;
import com.dawei.utils.UnpackRom;
import com.wiyun.gameapis.AppConnect;

public class MainActivity extends Activity implements View.OnClickListener{

	// 对话框
	private DonateDialog mDonateDialog;

	private Button offerWallBtn;
	private Button moreBtn;
	private SharedPreferences prefs;

	private static final int EMUACTIVITY = 7;

	private ProgressDialog unpackProgress;

	@SuppressLint("HandlerLeak")
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UnpackRom.initExteralPath(MainActivity.this);
			UnpackRom.unpackGbaBios(
					MainActivity.this, "gba_bios.bin");
		}
	};

	/**
	 * Message 1 checks for null and isShowing before dismissing, so it is harmless even if message
	 * 0 never created the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler unpackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				unpackProgress = new ProgressDialog(MainActivity.this);
				unpackProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				unpackProgress.setMessage("正在解压游戏...");
				unpackProgress.show();
				break;
			case 1:
				if (unpackProgress != null && unpackProgress.isShowing()) {
					unpackProgress.dismiss();
				}
				startEmulatorActivity();
				break;
			}
		}
	};

	/**
	 * The dialog's positive button routes to this activity's onClick with offerWallBtn, so it
	 * behaves as tapping the points button.
	 */
	private DialogInterface.OnClickListener donateClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MainActivity.this.onClick(offerWallBtn);
		}
	};

	private View.OnClickListener moreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(MainActivity.this, "提取码\t950f", Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent();        
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("http://yunpan.cn/Q7ZGA5UZfCcZX");   
			intent.setData(content_url);  
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main_layout);
		init();
	}

	private void init() {
		prefs = this.getSharedPreferences("MainActivity", MODE_PRIVATE);
		AdsInitialize.initConfig(this, prefs);

		moreBtn =  (Button) findViewById(R.id.main_morebtn);
		moreBtn.setText("更多游戏");
		moreBtn.setOnClickListener(moreListener);

		Button tmpButton = (Button) findViewById(R.id.main_playbtn);
		tmpButton.setText(R.string.playbtn);
		tmpButton.setOnClickListener(this);
		offerWallBtn = (Button) findViewById(R.id.main_getscore);
		offerWallBtn.setOnClickListener(this);
		findViewById(R.id.main_raiderbtn).setOnClickListener(this);
		// Posting with a one-second delay and then through initHandler runs path setup and BIOS
		// unpacking on the main thread after the layout is set.
		offerWallBtn.postDelayed(new Runnable() {

			@Override
			public void run() {
				initHandler.sendMessage(Message.obtain());
			}
		}, 1 * 1000);
		if(Constant.IS_MAOPAO && !Constant.SHOW_AD){
			offerWallBtn.setVisibility(View.INVISIBLE);
		}
		if (!Constant.SHOW_AD) {
			moreBtn.setVisibility(View.GONE);
		}
		AdsInitialize.initAll(this);
		showPopAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_getscore:
			if (AdsInitialize.INITED_DIANJING) {
				DianJinPlatform.hideFloatView(this);
			}
			Intent intent = new Intent();
			intent.setClass(this, GetIntegrationActivity.class);
			this.startActivityForResult(intent, 77);
			break;
		case R.id.main_playbtn:
			if (detectPlayCounts()) {
				UnpackRom.unpackTheRom(
						this, "pocketmonxhzy0.56.gba", unpackHandler);
			}
			break;
		case R.id.main_raiderbtn:
			intent = new Intent();
			intent.setClass(this, RaidersActivity.class);
			this.startActivity(intent);
			break;
		}
	}

	/**
	 * Allows a play while fewer than Constant.FREECOUNT plays are counted or while hasdonated is
	 * set. Each allowed play increments hasPlay. When donated, buycount drops by one, never below
	 * zero, and reaching zero clears hasdonated. For example, with buycount at 50 the 50th donated
	 * play leaves it at 0, and the next play is refused if hasPlay is at least FREECOUNT. On
	 * refusal the donate dialog is built once and reused, and the points button is made visible.
	 */
	private boolean detectPlayCounts() {
		boolean allowed = false;
		int count = prefs.getInt("hasPlay", 0);
		boolean hasDonated = prefs.getBoolean("hasdonated", false);
		if (count < Constant.FREECOUNT || hasDonated) {
			++count;
			prefs.edit().putInt("hasPlay", count).commit();
			if (hasDonated) {
				int consumeCount = prefs.getInt("buycount", 0);
				consumeCount = consumeCount > 0 ? --consumeCount : consumeCount;
				prefs.edit().putInt("buycount", consumeCount).commit();
				if (consumeCount <= 0) {
					prefs.edit().putBoolean("hasdonated", false).commit();
				}
			}
			allowed = true;
		} else {
			if (mDonateDialog == null) {
				mDonateDialog = new DonateDialog(this);
				mDonateDialog.initDialog("Donate", R.string.donate);
				mDonateDialog.setOnPositiveListener("消费积分",
						donateClickListener);
			}
			mDonateDialog.show();
			offerWallBtn.setVisibility(View.VISIBLE);
		}
		return allowed;
	}

	/**
	 * The ROM path goes in as the intent's data URI and the BIOS path as the biosFile extra; a
	 * null ROMPATH shows a failure toast instead of launching.
	 */
	private void startEmulatorActivity() {
		String romFile = Constant.ROMPATH;
		String biosFile = Constant.BIOSPATH;
		if (romFile != null) {
			if (AdsInitialize.INITED_DIANJING) {
				DianJinPlatform.hideFloatView(this);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(romFile),
					this, aGBA.class);
			intent.putExtra("biosFile", biosFile);
			this.startActivityForResult(intent, EMUACTIVITY);
		} else {
			Toast.makeText(this.getApplicationContext(), "游戏加载失败！请重新安装！",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Every return to this screen from another activity advances the rr counter through onResult.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		onResult();
	}

	@Override
	protected void onDestroy() {
		AdsInitialize.destroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The first launch only records ff=1 and hides the more button; every later launch shows a pop
	 * ad.
	 */
	private void showPopAd() {
		int ff = prefs.getInt("ff", 0);
		if (ff < 1) {
			moreBtn.setVisibility(View.GONE);
			++ff;
			prefs.edit().putInt("ff", ff).commit();
		}else{
			AdsInitialize.showPopAd(this);
		}
	}

	/**
	 * Counts the first seven restarts without an ad; from the eighth restart on, rr stays at 7 and
	 * each restart shows a pop ad.
	 */
	private void onResult() {
		int rr = prefs.getInt("rr", 0);
		if (rr < 7) {
			++rr;
			prefs.edit().putInt("rr", rr).commit();
		}else{
			AdsInitialize.showPopAd(this);
		}
	}
	public int wp_count = 0;
	/**
	 * On each focus change, fetches the AppConnect pop-ad dialog. If it is showing, wp_count is
	 * reset to 0 and the dialog is made non-cancelable. A cancel listener is installed that
	 * re-shows the dialog only while wp_count is negative.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		final Dialog dialog = AppConnect.getInstance(this).getPopAdDialog();

		if (dialog != null) {
			if (dialog.isShowing()) {
				this.wp_count = 0;
				dialog.setCancelable(false);
			}
			dialog.setOnCancelListener(new Dialog.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface cancelledDialog) {
					if (wp_count < 0) {
						dialog.show();
						wp_count++;
					}
				}
			});
		}
	}
}
