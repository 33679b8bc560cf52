/*
 * Shows a three-row list of points balances, one row per offer-wall backend, and lets the user
 * spend 50 points on an enabled backend to activate the game. Balances live in scores, indexed by
 * wp_position, ym_position and dj_position, which also index names, iconIds and visibale. Each
 * backend callback writes both scores and the matching Constant field, then posts CHANGED so the
 * list redraws through notyfyHandler. onResume refreshes the balances via getAllScores. A
 * successful spend goes through consumeSuccessed, which stores the hasdonated and buycount
 * preferences that MainActivity reads before allowing play.
 */
package com.teldatia.pocketmonxhzy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinweb.DianJinPlatform;
import com.bodong.dianjinweb.banner.DianJinBanner;
import com.bodong.dianjinweb.listener.AppActiveListener;
import com.bodong.dianjinweb.listener.ConsumeListener;
import com.dawei.utils.Constant;
import com.wiyun.gameapis.AppConnect;
import com.wiyun.gameapis.UpdatePointsNotifier;

import org.seven.imuoy.offers.OffersManager;
import org.seven.imuoy.offers.PointsChangeNotify;
import org.seven.imuoy.offers.PointsManager;

public class GetIntegrationActivity extends Activity {

	private static final String TAG = GetIntegrationActivity.class
			.getSimpleName();

	/**
	 * names, iconIds, scores and visibale are parallel arrays indexed by the three position
	 * constants, and getCount uses names.length, so adding a row means extending all four.
	 */
	private static final CharSequence names[] = { "91市场", "有米市场", "安卓市场" };
	private static final int iconIds[] = { R.drawable.icon_wap,
			R.drawable.icon_youmi, R.drawable.icon_dj};

	private Adapter mAdapter;

	/**
	 * Starts from the values already cached in Constant; getAllScores and the backend callbacks
	 * overwrite it.
	 */
	private int scores[] = { Constant.customer_balance_wp,
			Constant.customer_balance_ym, Constant.customer_balance_dj };
	/**
	 * onCreate sets a row to false when its backend is switched off in Constant. getView then
	 * collapses that row rather than removing it, so list positions stay equal to the position
	 * constants.
	 */
	private boolean[] visibale = { true, true, true };

	private static final int CHANGED = 1;
	private static final int wp_position = 0;
	private static final int ym_position = 1;
	private static final int dj_position = 2;

	private Context context;

	private TextView txt_consumeState;
	private SharedPreferences prefs;
	/**
	 * Mirrors the hasdonated preference. initView reads it once and consumeSuccessed sets it;
	 * while it is true, consumeListener refuses any further spending.
	 */
	boolean hasDonated;

	private static final int MODE_CONSUME_FAILED = 0;
	private static final int MODE_CONSUME_SUCCESSED = 1;
	private ProgressBar waitBar;

	/**
	 * The handler is built with the default constructor during field initialisation, so it is
	 * bound to the looper of the thread that creates the activity. Every CHANGED message therefore
	 * refreshes the adapter on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler notyfyHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int what = msg.what;

			if (what == CHANGED) {
				mAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetInvalidated();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		setContentView(R.layout.activity_getintegration);
		// The banner and the activation listener are attached only when this backend is enabled.
		// On success the listener stores the long reward as the new dj balance, cast to int.
		if (Constant.MAKE_DIANJIN) {
			LinearLayout ll_banner = (LinearLayout) findViewById(R.id.banner_layout);
			DianJinBanner banner = new DianJinBanner(this);
			ll_banner.addView(banner);
			
			DianJinPlatform.setAppActivedListener(new AppActiveListener() {
				@Override
				public void onSuccess(long reward) {
					scores[dj_position] = Constant.customer_balance_dj = (int) reward;
					notyfyHandler.sendEmptyMessage(CHANGED);
					Toast.makeText(GetIntegrationActivity.this,
							"激活成功，奖励金额为：" + reward, Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(GetIntegrationActivity.this,
							"激活失败" + errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
		// Registered under the same flag that onDestroy checks before unregistering, which ties
		// the listener to this activity's lifetime.
		if (Constant.MAKE_YOUMI) {
			PointsManager.getInstance(this).registerNotify(pointsChangeNotify);
		}
		if (!Constant.MAKE_WAP) {
			visibale[wp_position] = false;
		}
		if (!Constant.MAKE_YOUMI) {
			visibale[ym_position] = false;
		}
		if (!Constant.MAKE_DIANJIN) {
			visibale[dj_position] = false;
		}
		initView();
	}

	private void initView() {
		// Uses the same preferences file name as MainActivity, so the hasdonated and buycount keys
		// written here are the ones its play-count check reads.
		prefs = this.getSharedPreferences("MainActivity", MODE_PRIVATE);
		ListView lv = (ListView) findViewById(R.id.list_getintegration);
		mAdapter = new Adapter();
		lv.setAdapter(mAdapter);
		lv.setSelector(new ColorDrawable(getResources().getColor(
				R.color.transparent)));
		lv.setFocusable(true);
		lv.setFocusableInTouchMode(true);
		lv.setOnItemClickListener(itemClickListener);
		if (!Constant.SHOW_AD) {
			findViewById(R.id.state_layout).setVisibility(View.GONE);
		}
		txt_consumeState = (TextView) findViewById(R.id.txt_consumestate);
		hasDonated = prefs.getBoolean("hasdonated", false);
		if (hasDonated) {
			txt_consumeState.setText("已激活");
		} else {
			txt_consumeState.setText("未激活！在市场中，点击右侧按钮消费积分成功后即可永久激活！如果您的可用积分不足，将会导致激活失败!");
		}
		waitBar = (ProgressBar) findViewById(R.id.wait_bar);
	}

	/**
	 * Tapping anywhere on a row opens that row's offer wall; the consume button inside each row
	 * has its own listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
				android.view.View view, int position, long id) {
			showWall(position);
		};
	};

	private PointsChangeNotify pointsChangeNotify = new PointsChangeNotify() {

		@Override
		public void onPointBalanceChange(int pointsBalance) {
			Log.e(TAG, "有米积分：：" + pointsBalance);
			scores[ym_position] = Constant.customer_balance_ym = pointsBalance;
			notyfyHandler.sendEmptyMessage(CHANGED);
		}
	};

	/**
	 * Queries each enabled backend and then posts one CHANGED message. The wp query reports
	 * through a callback that posts its own CHANGED, while the dj and ym balances are read
	 * directly here, so the final message here covers those two.
	 */
	private void getAllScores() {
		if (Constant.MAKE_WAP) {
			AppConnect.getInstance(this).getPoints(
					new UpdatePointsNotifier() {

						@Override
						public void getUpdatePointsFailed(String error) {
							Constant.customer_balance_wp = 0;
						}

						@Override
						public void getUpdatePoints(String currencyName,
								int pointTotal) {
							Constant.customer_balance_wp = pointTotal;
							scores[wp_position] = Constant.customer_balance_wp;
							notyfyHandler.sendEmptyMessage(CHANGED);
						}
					});
		}
		if (Constant.MAKE_DIANJIN) {
			scores[dj_position] = Constant.customer_balance_dj = (int) DianJinPlatform
					.getBalance(this);
		}
		if (Constant.MAKE_YOUMI) {
			scores[ym_position] = Constant.customer_balance_ym = PointsManager
					.getInstance(this).queryPoints();
		}
		notyfyHandler.sendEmptyMessage(CHANGED);
	}

	/**
	 * Recycles row views through Holder tags. Each call rebinds the icon, name, balance and the
	 * consume button's position tag, so a recycled view does not keep the previous row's data.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_appstore, null);
				holder = new Holder();
				holder.img = (ImageView) view.findViewById(R.id.img_appicon);
				holder.name = (TextView) view.findViewById(R.id.txt_appname);
				holder.balance = (TextView) view.findViewById(R.id.txt_balance);
				holder.consumeBtn = (ImageButton) view
						.findViewById(R.id.btn_consume);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.img.setImageResource(iconIds[position]);
			holder.name.setText(names[position]);
			holder.balance.setText(scores[position] + "");
			holder.consumeBtn.setFocusable(true);
			holder.consumeBtn.setFocusableInTouchMode(true);
			// consumeListener reads this tag to tell which backend a click belongs to.
			holder.consumeBtn.setTag(position);
			holder.consumeBtn.setOnClickListener(consumeListener);
			// A hidden row gets GONE and 1x1 layout params, and a visible row is reset to full
			// width, because a recycled view could otherwise carry the collapsed size into a
			// visible row.
			if (!visibale[position]) {
				view.setVisibility(View.GONE);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(1, 1);
				view.setLayoutParams(lp);
			} else {
				view.setVisibility(View.VISIBLE);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);
			}
			return view;
		}

		class Holder {
			ImageButton consumeBtn;
			ImageView img;
			TextView name;
			TextView balance;
		}
	}

	private View.OnClickListener consumeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hasDonated) {
				Toast.makeText(GetIntegrationActivity.this, "当前游戏已经激活！！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reads the row index that getView stored. The progress bar is shown before dispatch
			// and is hidden either by consumeSuccessed or by the chosen backend's failure branch.
			final int position = (Integer) v.getTag();
			waitBar.setVisibility(View.VISIBLE);
			switch (position) {
			case wp_position:
				if (Constant.MAKE_WAP) {
					onWPConsume(50);
				}
				break;
			case ym_position:
				// For ym the cached balance is checked against 50 first. With a score of 49,
				// detectBalance shows a toast, opens the wall and returns false. Otherwise
				// spendPoints(50) is called and activation is recorded straight away.
				if (Constant.MAKE_YOUMI) {
					if (detectBalance(ym_position)) {
						PointsManager.getInstance(GetIntegrationActivity.this)
								.spendPoints(50);
						consumeSuccessed();
					}
				}
				break;
			case dj_position:
				if (Constant.MAKE_DIANJIN) {
					onDJConsume(50f);
				}
				break;
			}
		}
	};

	/**
	 * Delivers onWPConsume's outcome on this handler's looper. MODE_CONSUME_SUCCESSED activates;
	 * MODE_CONSUME_FAILED hides the bar, shows the error text from msg.obj and opens the wp wall.
	 */
	@SuppressLint("HandlerLeak")
	private Handler wpConsumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == MODE_CONSUME_SUCCESSED) {
				consumeSuccessed();
			} else if (what == MODE_CONSUME_FAILED) {
				waitBar.setVisibility(View.GONE);
				Toast.makeText(GetIntegrationActivity.this,
						"积分消费失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				showWall(wp_position);
			}
		}
	};

	/**
	 * Returns false and opens the wall when the cached score is below the 50-point price. It
	 * checks scores rather than querying again, so it is only as current as the last refresh.
	 */
	private boolean detectBalance(int position) {
		boolean isTrue = true;
		if (scores[position] < 50) {
			Toast.makeText(GetIntegrationActivity.this, "剩余积分不足！！！",
					Toast.LENGTH_SHORT).show();
			showWall(position);
			waitBar.setVisibility(View.GONE);
			isTrue = false;
		}
		return isTrue;
	}

	/**
	 * On success the dj balance is read back from the platform rather than computed by
	 * subtraction, then activation is recorded. On error the bar is hidden, the dj wall opens and
	 * the platform's message is shown.
	 */
	private void onDJConsume(float moneyTotal) {
		DianJinPlatform.consume(this, 50L, new ConsumeListener() {

			@Override
			public void onSuccess() {
				scores[dj_position] = Constant.customer_balance_dj = (int) DianJinPlatform
						.getBalance(GetIntegrationActivity.this);
				notyfyHandler.sendEmptyMessage(CHANGED);
				consumeSuccessed();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				waitBar.setVisibility(View.GONE);
				showWall(dj_position);
				Toast.makeText(GetIntegrationActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The success callback supplies the new total, which replaces both
	 * Constant.customer_balance_wp and the wp row. A list refresh and then the success message are
	 * posted.
	 */
	private void onWPConsume(int totalMoney) {
		AppConnect.getInstance(this).spendPoints(totalMoney,
				new UpdatePointsNotifier() {

					@Override
					public void getUpdatePointsFailed(String error) {
						Message msg = Message.obtain();
						msg.what = MODE_CONSUME_FAILED;
						msg.obj = error;
						wpConsumeHandler.sendMessage(msg);
					}

					@Override
					public void getUpdatePoints(String currencyName,
							int pointTotal) {
						Constant.customer_balance_wp = pointTotal;
						Message msg = Message.obtain();
						msg.what = MODE_CONSUME_SUCCESSED;
						scores[wp_position] = pointTotal;
						notyfyHandler.sendEmptyMessage(CHANGED);
						wpConsumeHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Each case is guarded by its backend flag, so a call for a disabled backend does nothing.
	 */
	private void showWall(int appId) {
		switch (appId) {
		case wp_position:
			if (Constant.MAKE_WAP) {
				AppConnect.getInstance(context).showOffers(context);
			}
			break;
		case ym_position:
			if (Constant.MAKE_YOUMI) {
				OffersManager.getInstance(this).showOffersWall();
			}
			break;
		case dj_position:
			if (Constant.MAKE_DIANJIN) {
				DianJinPlatform.showOfferWall(this);
			}
			break;
		}
	}

	/**
	 * Stores hasdonated=true and buycount=50. MainActivity lowers buycount by one per play and
	 * clears hasdonated at zero, so one spend grants 50 launches.
	 */
	private void consumeSuccessed() {
		waitBar.setVisibility(View.GONE);
		hasDonated = true;
		prefs.edit().putBoolean("hasdonated", true).commit();
		prefs.edit().putInt("buycount", 50).commit();
		txt_consumeState.setText("已激活");
		Toast.makeText(
				GetIntegrationActivity.this,
				"小提示：消费成功,请不要清除应用数据，否则会导致多次消费情况！！！！",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Refreshing here picks up points earned while an offer wall was in front of this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getAllScores();
	};

	@Override
	protected void onDestroy() {
		if (Constant.MAKE_YOUMI) {
			PointsManager.getInstance(this).unRegisterNotify(pointsChangeNotify);
		}
		super.onDestroy();
	}

}
