/*
 * Runs the settings screen. It reads stored rows from a content provider into static fields and
 * swaps fragments in one page frame to move between the general, support and appreciation pages.
 * It also keeps an activation switch in step with a service through ordered broadcasts. onCreate
 * builds a Play Billing client, onResume connects it and calls verifyPurchase, and that method may
 * apply a payload, acknowledge a purchase or open an account picker whose result calls
 * verifyPurchase again. Purchase state lives in the static purchasedPayload and trial counters,
 * and a local "mnm,45" broadcast makes the screen reload its settings.
 */
package you.in.spark.energy.ring;

import android.accounts.AccountManager;
import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EBSettings extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PurchasesUpdatedListener {

	public static Typeface robotoRegular;
	public static HydroParallax scroller;
	public static ContentValues pendingValues;
	/**
	 * These fields are filled by row position in loadSettings and onCreate, so the order of
	 * provider rows decides which field gets which value.
	 */
	public static int savedLevel;
	public static int savedOrigin;
	public static int savedBackground;
	public static int savedAngle;
	public static int savedAnimation;
	public static int savedAlpha;
	public static int savedVisibility;
	public static int savedOverlayMode;
	/**
	 * Null means no payload is stored. The ads flag of the general fragment and every
	 * trial-counter reset branch test this value.
	 */
	public static String purchasedPayload;
	public static int trialUses;
	public static int elementColor;
	public static int selectedElementColor;
	public static Typeface robotoBlack;
	public static int trialUsesAlt;
	/**
	 * Zero is the general page. returnToGeneral restores the general page from 1 and 2,
	 * onBackPressed leaves the activity only at 0, and applyPayload treats 2 as the buy page.
	 */
	public static int currentPage;
	public static String stateTag;
	/**
	 * Cleared before the user is sent to another app (link clicks, accessibility settings). onStop
	 * then clears purchaseFlag, and onResume sets this back to true unless purchaseFlag is set.
	 */
	public static boolean keepActive;
	/**
	 * Handed to SupporDevFragment. It queries details for skuList, sorts them by price and shows a
	 * dialog that pairs each price with a size label.
	 */
	public BuyInterface buyAction = new BuyInterface() {

		@Override
		public void buy() {
			if (billingClient != null) {
				SkuDetailsParams.Builder params =
						SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList);
				billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (skuDetailsList != null) {
								int i = 0;
								List<CharSequence> list = new ArrayList<>();
								// The sort happens in place, so skuDetailsList, the label loop and
								// the dialog index all share one cheapest-first order.
								Collections.sort(skuDetailsList, new Comparator() {
									@Override
									public int compare(Object o1, Object o2) {
										SkuDetails sku1 = (SkuDetails) o1;
										SkuDetails sku2 = (SkuDetails) o2;
										return Long.compare(sku1.getPriceAmountMicros(), sku2.getPriceAmountMicros());
									}
								});
								for (SkuDetails skuDetails : skuDetailsList) {
									// Index i pairs the i-th cheapest SKU with the i-th label, so
									// the cheapest product is shown as "SMALL".
									list.add(donationLabels[i] + "   " + skuDetails.getPrice());
									i++;
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(EBSettings.this);
								builder.setTitle(getString(R.string.donation_title));
								builder.setItems(
										list.toArray(new CharSequence[(list.size())]),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// which is the dialog row, and that is also the
												// position in the sorted list, so the chosen row
												// launches the matching product.
												BillingFlowParams purchaseParams =
														BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(which))
																.build();
												billingClient.launchBillingFlow(EBSettings.this, purchaseParams);
											}
										});
								builder.show();
							}

						} else {
							// Only a non-OK response shows this toast; an OK response with a null
							// list shows nothing.
							Toast.makeText(EBSettings.this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}
	};
	/**
	 * Registered in onCreate only when the payload row is non-null, and unregistered in onDestroy;
	 * every broadcastRefresh call reaches it.
	 */
	public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadSettings(EBSettings.this);
		}
	};
	public TransitionDrawable gradientTransition;
	public View backArrow;
	public TextView titleHead, titleSub;
	public SwitchCompat activationSwitch;
	public View toolbarIconSet, gradientBackground;
	public boolean pendingToggle;
	public boolean purchaseFlag = false;
	public BillingClient billingClient;
	/**
	 * These five in-app product ids are the ones buy() asks the billing client for.
	 */
	public static final List<String> skuList =
			Collections.unmodifiableList(Arrays.asList("support_dev_small", "support_dev_big", "support_dev_large",
					"support_dev_extra_large", "support_dev_a_galaxy_large"));
	public static String[] donationLabels =
			new String[]{"SMALL", "BIG", "LARGE", "EXTRA LARGE", "A GALAXY LARGE"};

	/**
	 * Steps each channel linearly by a per-step delta found by integer division. For example, red
	 * going from 0 to 255 with times 10 gives a stage of 25, so currentTime 10 yields 250 and not
	 * 255. A times value of 0 throws ArithmeticException.
	 */
	public static int interpolateColor(int color1, int color2, int times, int currentTime) {
		int r1 = Color.red(color1);
		int g1 = Color.green(color1);
		int b1 = Color.blue(color1);
		int a1 = Color.alpha(color1);
		int r2 = Color.red(color2);
		int g2 = Color.green(color2);
		int b2 = Color.blue(color2);
		int a2 = Color.alpha(color2);
		int rStage = (r2 - r1) / times;
		int gStage = (g2 - g1) / times;
		int bStage = (b2 - b1) / times;
		int aStage = (a2 - a1) / times;
		return Color.argb(a1 + ((aStage) * currentTime), r1 + ((rStage) * currentTime), g1 + ((gStage) * currentTime),
				b1 + ((bStage) * currentTime));
	}

	public final void returnToGeneral() {
		// Cases 1 and 2 do the same thing. Any other value changes no views and only resets
		// currentPage below.
		switch (currentPage) {
			case 1:
				scroller.scrollTo(0, 0);
				backArrow.setVisibility(View.GONE);
				toolbarIconSet.setVisibility(View.VISIBLE);
				titleHead.setText(getString(R.string.generlPageTitle));
				titleSub.setText(getString(R.string.generalPageSub));
				// Reverses whichever transition drawable showBuyPage or the heart click installed
				// last, fading back to the general gradient.
				gradientTransition.reverseTransition(1000);
				// commitAllowingStateLoss lets the swap run even after the activity state has been
				// saved.
				getSupportFragmentManager().beginTransaction().replace(R.id.pageFrame, getGeneralFragment())
						.commitAllowingStateLoss();
				break;
			case 2:
				scroller.scrollTo(0, 0);
				backArrow.setVisibility(View.GONE);
				toolbarIconSet.setVisibility(View.VISIBLE);
				titleHead.setText(getString(R.string.generlPageTitle));
				titleSub.setText(getString(R.string.generalPageSub));
				gradientTransition.reverseTransition(1000);
				getSupportFragmentManager().beginTransaction().replace(R.id.pageFrame, getGeneralFragment())
						.commitAllowingStateLoss();
				break;
			default:
				break;
		}
		currentPage = 0;
	}

	public static void visitURL(Context mContext, Uri url) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setData(url);
		// NEW_TASK is needed because the context may not be an activity, for example an Engine.
		// startActivity throws ActivityNotFoundException when no app handles the link, and the
		// rateApp branch relies on that.
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(viewIntent);
		if (mContext instanceof Engine) {
			((Engine) mContext).disableSelf();
		}
	}

	public static void reloadSettings(EBSettings thisInstance) {
		thisInstance.loadSettings();
	}

	/**
	 * Reads column 2 of each row in returned order: level, origin, trialUsesAlt, trialUses, a
	 * nullable payload, one skipped row, visibility, animation, background, alpha, angle and an
	 * optional overlay mode. An empty cursor leaves every static field unchanged.
	 */
	public final void loadSettings() {
		Cursor cursor =
				getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), null,
						null, null, null);
		if (cursor.moveToFirst()) {
			savedLevel = cursor.getInt(2);
			cursor.moveToNext();
			savedOrigin = cursor.getInt(2);
			cursor.moveToNext();
			trialUsesAlt = cursor.getInt(2);
			cursor.moveToNext();
			trialUses = cursor.getInt(2);
			cursor.moveToNext();
			if (cursor.isNull(2)) {
				purchasedPayload = null;
			} else {
				purchasedPayload = cursor.getString(2);
			}
			stateTag = "pass";
			cursor.moveToNext();
			// This row's value is read but not stored; moving past it keeps the later fields on
			// their rows.
			cursor.getInt(2);
			cursor.moveToNext();
			savedVisibility = cursor.getInt(2);
			cursor.moveToNext();
			savedAnimation = cursor.getInt(2);
			cursor.moveToNext();
			savedBackground = cursor.getInt(2);
			cursor.moveToNext();
			savedAlpha = cursor.getInt(2);
			cursor.moveToNext();
			savedAngle = cursor.getInt(2);
			// When the overlay mode row is absent, savedOverlayMode keeps its previous value.
			if (cursor.moveToNext()) {
				savedOverlayMode = cursor.getInt(2);
			}
		}
		cursor.close();
	}

	public final void pickAccount() {

		// Request code 11 must match the check in onActivityResult, which passes the chosen
		// account name to verifyPurchase.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				new String[]{getString(R.string.GOOGLE_ACCOUNT_TYPE)}, true, null, null, null, null);
		Bundle options = new Bundle();
		try {
			startActivityForResult(intent, 11, options);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.account_picker_not_found), Toast.LENGTH_LONG).show();
		}
	}

	public void clicksFromLta(View clicked) {
		// Clearing keepActive before leaving the app lets onStop reset purchaseFlag.
		keepActive = false;
		Bundle mBundle = new Bundle();
		switch (clicked.getId()) {
			case R.id.nineOldCredit:
				visitURL(this, Uri.parse("http://bit.ly/credit4Nine"));
				break;
			case R.id.devmilCredit:
				visitURL(this, Uri.parse("http://bit.ly/devmilCredit"));
				break;
			case R.id.chiralCredit:
				visitURL(this, Uri.parse("http://bit.ly/chiralCredit"));
				break;
			case R.id.shareApp:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share));
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				break;
			case R.id.rateApp:
				// The market scheme is tried first. If no app handles it, visitURL's
				// ActivityNotFoundException falls through to the web page.
				try {
					visitURL(this, Uri.parse("market://details?id=" + getPackageName()));
				} catch (android.content.ActivityNotFoundException anfe) {
					visitURL(this, Uri.parse("http://bit.ly/energy_bar"));
				}
				break;
		}
	}

	public void showBuyPage() {
		// With no payload but a nonzero trial count, the provider rows are reset and both counters
		// zeroed before the page is shown.
		if (purchasedPayload == null) {
			if (trialUses != 0) {
				resetPurchaseState();
				trialUsesAlt = 0;
				trialUses = 0;
			}
		}
		scroller.scrollTo(0, 0);
		toolbarIconSet.setVisibility(View.INVISIBLE);
		backArrow.setVisibility(View.VISIBLE);
		titleHead.setText(getString(R.string.buyPageTitle));
		titleSub.setText(getString(R.string.buyPageSub));
		// A fresh drawable is loaded each time, so the later reverseTransition in returnToGeneral
		// reverses this one.
		gradientTransition = (TransitionDrawable) ContextCompat.getDrawable(this,
				R.drawable.transition_gen_to_buy);
		gradientTransition.setCrossFadeEnabled(true);
		gradientBackground.setBackground(gradientTransition);
		gradientTransition.startTransition(1000);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.pageFrame, new SupporDevFragment(buyAction)).commitAllowingStateLoss();
	}

	public final void resetPurchaseState() {
		ContentValues values = new ContentValues();
		// Writes 0 to three rows and null to a fourth, each picked by its key in the selection. A
		// broadcast then sends extra 6 together with the current savedLevel.
		values.put("pzuuurr", 0);
		getContentResolver()
				.update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), values,
						"mnzxxxx=?", new String[]{"5kjkn"});
		getContentResolver()
				.update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), values,
						"mnzxxxx=?", new String[]{"ijadon"});
		getContentResolver()
				.update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), values,
						"mnzxxxx=?", new String[]{"mnll0"});

		values = new ContentValues();
		values.putNull("pzuuurr");
		getContentResolver()
				.update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), values,
						"mnzxxxx=?", new String[]{"nmnk63"});
		Intent setIntent = new Intent("25klj");
		setIntent.putExtra("0jcxvokj", 6);
		setIntent.putExtra("ivjd", savedLevel);
		sendBroadcast(setIntent);
	}

	public Fragment getGeneralFragment() {
		// adsRemoved is true exactly when a payload is stored.
		if (purchasedPayload == null) {
			GeneralFragment mChildFragment2 = new GeneralFragment();
			mChildFragment2.adsRemoved = false;
			return mChildFragment2;
		} else {
			GeneralFragment mChildFragment1 = new GeneralFragment();
			mChildFragment1.adsRemoved = true;
			return mChildFragment1;
		}
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Code 11 comes from pickAccount. On OK the account name is verified as the payload with
		// thanks enabled; on cancel only a refresh is broadcast.
		if (arg0 == 11) {
			if (arg1 == RESULT_OK) {
				String accountNameValue = arg2.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				verifyPurchase(accountNameValue, true);
			} else {
				broadcastRefresh(this);
			}
		} else {
			super.onActivityResult(arg0, arg1, arg2);
		}
	}

	@Override
	public void onBackPressed() {
		if (currentPage == 0) {
			super.onBackPressed();
		} else {
			returnToGeneral();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		keepActive = false;
		pendingToggle = true;
		if (purchasedPayload == null) {
			// With no payload and either trial counter nonzero, the general fragment is rebuilt so
			// it shows the current state.
			if (trialUsesAlt != 0 || trialUses != 0) {
				getSupportFragmentManager().beginTransaction().replace(R.id.pageFrame, getGeneralFragment())
						.commitAllowingStateLoss();
			}
		}
		Intent accessibilityEbService = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		try {
			startActivity(accessibilityEbService);
			Toast.makeText(this, getString(R.string.eb_service), Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.settings_not_found), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
			case R.id.backArrow:
				returnToGeneral();
				break;
			case R.id.supportDevPack:
				showBuyPage();
				break;
			case R.id.heart:
				if (purchasedPayload == null) {
					if (trialUses != 0) {
						resetPurchaseState();
						trialUses = 0;
					}
				}
				scroller.scrollTo(0, 0);
				toolbarIconSet.setVisibility(View.INVISIBLE);
				backArrow.setVisibility(View.VISIBLE);
				titleHead.setText(getString(R.string.ltaPageTitle));
				titleSub.setText(getString(R.string.ltaPageSub));
				gradientTransition = (TransitionDrawable) ContextCompat.getDrawable(this,
						R.drawable.transition_gen_to_heart);
				gradientTransition.setCrossFadeEnabled(true);
				gradientBackground.setBackground(gradientTransition);
				gradientTransition.startTransition(1000);
				getSupportFragmentManager().beginTransaction().replace(R.id.pageFrame, new LoveTheAppFragment())
						.commitAllowingStateLoss();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.DEVICE.startsWith("d1x") || android.os.Build.DEVICE.startsWith("d2x") ||
				android.os.Build.DEVICE.startsWith("d1") ||
				android.os.Build.DEVICE.startsWith("d2")) {
		}
		// The layout must be set before any findViewById. loadSettings must run before
		// getGeneralFragment because the ads flag reads purchasedPayload.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		pendingToggle = false;
		loadSettings();
		Typeface robotoThin = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin.ttf");
		robotoBlack = Typeface.createFromAsset(getAssets(), "fonts/roboto_black.ttf");
		robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
		elementColor = ContextCompat.getColor(this, R.color.elementColor);
		selectedElementColor = ContextCompat.getColor(this, R.color.midnight_blue);
		scroller = findViewById(R.id.scroller);
		titleHead = findViewById(R.id.generalTitleHead);
		titleHead.setTypeface(robotoThin);
		titleSub = findViewById(R.id.generalTitleSub);
		titleSub.setTypeface(robotoThin);
		backArrow = findViewById(R.id.backArrow);
		backArrow.setOnClickListener(this);
		toolbarIconSet = findViewById(R.id.toolbarIconSet);
		((FrameLayout) findViewById(R.id.pageFrame)).setLayoutTransition(new LayoutTransition());
		((ViewGroup) findViewById(R.id.ebToolbar)).setLayoutTransition(new LayoutTransition());
		gradientBackground = findViewById(R.id.gradientBackground);
		findViewById(R.id.heart).setOnClickListener(this);
		findViewById(R.id.supportDevPack).setOnClickListener(this);
		TextView toolbarTitle = findViewById(R.id.toolbarTitle);
		toolbarTitle.setTypeface(robotoRegular);
		activationSwitch = findViewById(R.id.activationSwitch);
		activationSwitch.setShowText(false);
		// The switch starts unchecked, and the ordered broadcast result sets its real state.
		activationSwitch.setChecked(false);
		activationSwitch.setOnCheckedChangeListener(this);
		Intent checkService = new Intent("0jvcj");
		// The initial result code passed is 0, which is RESULT_CANCELED. A receiver must set
		// RESULT_OK (-1) to report the service as running. The listener is detached while the
		// switch is set so that onCheckedChanged does not open accessibility settings.
		sendOrderedBroadcast(checkService, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				if (getResultCode() == RESULT_OK) {
					if (!activationSwitch.isChecked()) {
						activationSwitch.setOnCheckedChangeListener(null);
						activationSwitch.setChecked(true);
						activationSwitch.setOnCheckedChangeListener(EBSettings.this);
					}
				} else {
					if (activationSwitch.isChecked()) {
						activationSwitch.setOnCheckedChangeListener(null);
						activationSwitch.setChecked(false);
						activationSwitch.setOnCheckedChangeListener(EBSettings.this);
					}
				}
			}
		}, null, 0, null, null);
		// The layout background must be a TransitionDrawable, or this cast throws
		// ClassCastException.
		gradientTransition = (TransitionDrawable) gradientBackground.getBackground();
		gradientTransition.setCrossFadeEnabled(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.pageFrame, getGeneralFragment())
				.commitAllowingStateLoss();
		Cursor cursor =
				getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), null,
						null, null, null);
		if (cursor.moveToFirst()) {
			savedLevel = cursor.getInt(2);
			cursor.moveToNext();
			savedOrigin = cursor.getInt(2);
			cursor.moveToNext();
			trialUsesAlt = cursor.getInt(2);
			cursor.moveToNext();
			trialUses = cursor.getInt(2);
			cursor.moveToNext();
			if (cursor.isNull(2)) {
				purchasedPayload = null;
			} else {
				purchasedPayload = cursor.getString(2);
			}
			stateTag = "pass";
			cursor.moveToNext();
			cursor.getInt(2);
			// Repeats the first-rows read and resets purchase state when trial uses are nonzero
			// while no payload is stored.
			if ((trialUses != 0) && (purchasedPayload == null)) {
				resetPurchaseState();
			}
		}
		cursor.close();
		cursor = getContentResolver()
				.query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), null, null, null, null);
		if (cursor.moveToFirst()) {
			stateTag = String.valueOf(cursor.getInt(2));
			cursor.moveToNext();
			stateTag = String.valueOf(cursor.getInt(2));
			cursor.moveToNext();
			stateTag = String.valueOf(cursor.getInt(2));
			cursor.moveToNext();
			stateTag = String.valueOf(cursor.getInt(2));
			cursor.moveToNext();
			// Only the payload row affects behaviour here. A non-null value registers
			// refreshReceiver and starts SyncService.
			if (cursor.isNull(2)) {
				stateTag = "through";
			} else {
				LocalBroadcastManager.getInstance(this)
						.registerReceiver(refreshReceiver, new IntentFilter("mnm,45"));
				Intent accountService = new Intent(this, SyncService.class);
				startService(accountService);
			}
			stateTag = cursor.getString(2);
			cursor.moveToNext();
			stateTag = String.valueOf(cursor.getInt(2));
		}
		cursor.close();
		if (stateTag != null) {
			stateTag = "pass";
		}
		// The connection is not started here; onResume starts it whenever the client is not ready.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		if (billingClient != null) {
			billingClient.endConnection();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen with no payload but a nonzero trial count resets the stored purchase
		// rows.
		if (purchasedPayload == null) {
			if (trialUses != 0) {
				resetPurchaseState();
			}
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
		// A null list does nothing. An unacknowledged purchase opens the account picker and stops.
		// An acknowledged purchase whose payload matches stops, and one that does not match
		// broadcasts a refresh before the loop goes on.
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				if (purchase.isAcknowledged()) {
					if (purchase.getDeveloperPayload().equalsIgnoreCase(purchasedPayload)) {
						return;
					}
					broadcastRefresh(this);
				} else {
					pickAccount();
					return;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onBillingServiceDisconnected does nothing, so reconnecting waits for the next resume,
		// when isReady is false again.
		if (!billingClient.isReady()) {
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						verifyPurchase(purchasedPayload, false);
					} else {
						Toast.makeText(EBSettings.this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
						broadcastRefresh(EBSettings.this);
					}
				}

				@Override
				public void onBillingServiceDisconnected() {

				}
			});
		} else {
			verifyPurchase(purchasedPayload, false);
		}
		if (!purchaseFlag) {
			keepActive = true;
		}
		// After the user returns from accessibility settings, the switch is compared with the
		// service's reply. On a mismatch a toast is shown and the switch is reverted without
		// firing onCheckedChanged.
		if (pendingToggle) {
			Intent checkService = new Intent("0jvcj");
			sendOrderedBroadcast(checkService, null, new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (getResultCode() == RESULT_OK) {
						if (!activationSwitch.isChecked()) {
							Toast.makeText(EBSettings.this, getString(R.string.did_not_off), Toast.LENGTH_SHORT).show();
							activationSwitch.setOnCheckedChangeListener(null);
							activationSwitch.setChecked(true);
							activationSwitch.setOnCheckedChangeListener(EBSettings.this);
						}
					} else {
						if (activationSwitch.isChecked()) {
							Toast.makeText(EBSettings.this, getString(R.string.did_not_on), Toast.LENGTH_LONG).show();
							activationSwitch.setOnCheckedChangeListener(null);
							activationSwitch.setChecked(false);
							activationSwitch.setOnCheckedChangeListener(EBSettings.this);
						}
					}
					pendingToggle = false;
				}
			}, null, 0, null, null);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// purchaseFlag survives a stop only while keepActive is true.
		if (!keepActive) {
			purchaseFlag = false;
			keepActive = true;
		}
	}

	public static void broadcastRefresh(Context context) {
		// The broadcast is local, so it reaches refreshReceiver in this process, which calls
		// loadSettings.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("mnm,45"));
	}

	// region verifyPurchase() - check if the purchase is valid
	public final void verifyPurchase(String verifyingPayload, boolean sendThanks) {
		// Only the first purchase decides the outcome. Acknowledged with a matching payload
		// applies it when sendThanks is true, and acknowledged with another payload opens the
		// picker. Unacknowledged with a payload applies it and acknowledges it, and unacknowledged
		// without one opens the picker. A missing client, a null result or an empty list ends in a
		// refresh broadcast.
		if (billingClient != null) {
			Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
			if (purchases != null) {
				if (purchases.getPurchasesList() != null) {
					for (Purchase purchase : purchases.getPurchasesList()) {
						if (purchase.isAcknowledged()) {
							if (purchase.getDeveloperPayload()
									.equalsIgnoreCase("" + verifyingPayload)) {
								if (sendThanks) {
									applyPayload(verifyingPayload);
								}
							} else {
								pickAccount();
							}
							return;
						} else {
							if (verifyingPayload != null) {
								applyPayload(verifyingPayload);
							} else {
								pickAccount();
								return;
							}
							AcknowledgePurchaseParams acknowledgePurchaseParams =
									AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
											.setDeveloperPayload(verifyingPayload).build();
							billingClient.acknowledgePurchase(acknowledgePurchaseParams,
									new AcknowledgePurchaseResponseListener() {
										@Override
										public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
											Toast.makeText(EBSettings.this, getString(R.string.thanks),
													Toast.LENGTH_LONG).show();
										}
									});
							return;
						}
					}
				}
			}
		}
		broadcastRefresh(this);
	}

	// endregion

	// region applyPayload() - change the buy page according to the payload
	public final void applyPayload(String receivedPayload) {
		Toast.makeText(this, receivedPayload, Toast.LENGTH_LONG).show();
		// Stores the payload in the static field and in the provider row. Because the field is set
		// first, showBuyPage skips its trial reset.
		purchasedPayload = receivedPayload;
		ContentValues values = new ContentValues();
		values.put("pzuuurr", purchasedPayload);
		getContentResolver()
				.update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), values,
						"mnzxxxx=?", new String[]{"nmnk63"});
		// The ticker view must exist in the current layout, or this line throws
		// NullPointerException.
		findViewById(R.id.ticker).setVisibility(View.GONE);
		if (currentPage == 2) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.pageFrame, new SupporDevFragment(buyAction))
					.commitAllowingStateLoss();
		} else {
			showBuyPage();
		}
	}
	// endregion
}
