/*
 * Turns beacon SDK callbacks into on-screen content while the app is in the background.
 * campedOnBeacon and exitedBeacon record the latest beacon in the static trigarbeacon, and
 * triggeredRule later picks the active SDK rule whose name matches the callback and whose beacon
 * list holds that beacon's id. For that rule it loads or creates a per-beacon, per-rule
 * BeaconAttributes record, fills it with conditions parsed from the rule's meta JSON, stores it,
 * and asks it whether content may be shown. Each action is then shown as a carousel fragment, a
 * YouTube dialog or a WebView dialog. The shared MainActivity.isPopupVisible flag lets only one of
 * these be up at a time, and PopUpNotification counts each shown popup or card.
 */
package com.obbelia.beacon;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensadex.beaconstac.core.Beaconstac;
import com.zensadex.beaconstac.core.BeaconstacReceiver;
import com.zensadex.beaconstac.core.MSPlace;
import com.zensadex.beaconstac.models.MSAction;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.models.MSCard;
import com.zensadex.beaconstac.models.MSMedia;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.utils.MSLogger;
import com.obbelia.BeaconAttributes;
import com.obbelia.R;
import com.obbelia.data.LoginManager;
import com.obbelia.ui.MainActivity;
import com.obbelia.ui.Obbelia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconstacStakReceiver extends BeaconstacReceiver {
	/**
	 * Shared by every instance of this receiver: campedOnBeacon and exitedBeacon write it, and
	 * triggeredRule reads it to decide which beacon a rule fired for, so a rule is matched against
	 * whichever beacon was reported last.
	 */
	public static MSBeacon trigarbeacon;
	/**
	 * Storage key for the app-wide BeaconAttributes record, kept apart from the per-beacon,
	 * per-rule records that are stored under a beacon key plus a rule id.
	 */
	public static String kBEACON_APP_ATTRITBUTE = "APP_ATTRITBUTE";
	public String beacomnKeay = "";
	public String beacomnExitKeay = "";
	/**
	 * Replaced by each beacon callback; the web dialog's OK button starts the browser through it,
	 * so it holds the context of the latest callback, not necessarily the one that built the
	 * dialog.
	 */
	Context lastContext;

	String earn_Amount="0";
	MSBeacon beacon_new_enter, beacon_new_exit;
	String consumerName;
	String BeaconUUID ="";
	String Major ="";
	String Minor ="";
	String nameofbeacon ="";
	@Override
	public void exitedBeacon(Context context, MSBeacon beacon) {
		lastContext = context;
		trigarbeacon = beacon;
	}

	@Override
	public void rangedBeacons(Context context, ArrayList<MSBeacon> beacons) {
		Log.e("fragment", "rangedBeacons 1");
		try {
			lastContext = context;
			// An empty list makes get(0) throw; the empty catch below absorbs it, so the method
			// then just returns.
			MSBeacon obj = beacons.get(0);
			if (obj.getName() != null && obj.getName().length() > 0) {
				Log.e("fragment", "ggggg  rangedBeacons "+ MainActivity.foregroudapp +"  "+obj.getName());

			} else {
				Log.e("fragment", "ggggg  rangedBeacons "+ MainActivity.foregroudapp +"  "+"ELSE");

			}
			consumerName = LoginManager.getInstance().getAccountContext()
					.getAccountFullName();
			if (consumerName != null && consumerName.length() > 0) {
				
			}


		} catch (Exception e) {
		}

	}	


	@Override
	public void campedOnBeacon(Context context, MSBeacon beacon) {
		// The context and beacon saved here are what triggeredRule uses when the SDK later reports
		// a rule for this beacon.
		lastContext = context;
		trigarbeacon = beacon;
		try {
			Log.e("fragment", " ************************  campedOnBeacon " + trigarbeacon);

		} catch (Exception e) {
		}

	}

	@Override
	public void triggeredRule(Context context, String ruleName,
			ArrayList<MSAction> actions) {

		try {

			// Creates the SDK instance with fixed region parameters if MainActivity has not set it
			// yet, so the rule lookup below still has a processor to read.
			if (MainActivity.bstacobject == null) {
				MainActivity.bstacobject = Beaconstac.getInstance(context);
				MainActivity.bstacobject.setRegionParams("F94DBB23-2266-7822-3782-57BEAC0952AC","com.zensadex.beaconstacexample");
			}
			
			Log.e("fragment", " **       ----+            ++++  ***** 00 "+MainActivity.bstacobject);
			// Read before the checks below; a null ruleProcessor throws here, and the outer catch
			// then ends the call with nothing shown.
			ArrayList<MSRule> rules = MainActivity.bstacobject.ruleProcessor.rulesArray;
			Log.e("fragment", " **       ----+            ++++  ***** 0011 "+rules);

			final ArrayList<MSRule> matchedRules = new ArrayList<MSRule>();

			Log.e("fragment", " **       ----+            ++++  ***** 0 "+MainActivity.bstacobject);
			Log.e("fragment", " **       ----+            ++++  ***** 1 "+MainActivity.bstacobject.getBeacons());

			// Nothing is shown unless a beacon has been recorded with a key, the rule name is
			// non-empty and the SDK holds at least one rule.
			if (  MainActivity.bstacobject == null || trigarbeacon == null || trigarbeacon.getBeaconKey() == null
					|| ruleName == null || ruleName.length() <= 0 ||
					MainActivity.bstacobject.ruleProcessor == null ||
					MainActivity.bstacobject.ruleProcessor.rulesArray == null ||
					MainActivity.bstacobject.ruleProcessor.rulesArray.size() <= 0) {
				return;
			}

			Log.e("fragment", " **       ----+            ++++  ***** 2 "+trigarbeacon);


			// Keeps the first rule that passes all three filters: its state string is "A" (any
			// case), its name equals ruleName ignoring case, and its beacon collection contains
			// the beacon id as a decimal string, e.g. id 42 checked as "42". The break means at
			// most one rule is matched.
			for (MSRule MsRule : rules) {

				if (!MsRule.getState().toString().equalsIgnoreCase("A")) {
					continue;
				}
				Log.e("fragment", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA >>>>> state  "+MsRule.getState().toString());
				Log.e("fragment", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  Name    "+MsRule.getName()+"  "+ruleName);

				if (!MsRule.getName().toString()
						.equalsIgnoreCase(ruleName)) {
					continue;
				}

				Log.e("fragment", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  Name  ==   "+MsRule.getName()+" ==  "+ruleName);

				String ruleId = String.valueOf(MsRule.getId());
				Log.e("fragment", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id   "+ruleId+"   "+trigarbeacon.getId());

				Log.e("fragment", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id   "+MsRule.getBeacons());


				if (!MsRule.getBeacons().contains(""+trigarbeacon.getId())) {
					continue;
				}

				Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id if ==   "+ruleId+" ==  "+trigarbeacon.getId());

				matchedRules.add(MsRule);
				Log.e("jdoe", " ************************  #####  # # #  # # # #  rule get 000 ");

				Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id if size  ==   "+matchedRules.size());
				break;
			}

			Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==   "+matchedRules.size());

			// Only the single matched rule is processed; with no match the method returns without
			// showing anything.
			if( matchedRules.size()  > 0) {


				Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 0 "+matchedRules.size());
				MSRule msRule = matchedRules.get(0);
				Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 1  " + msRule);
				if( msRule != null ){
					Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 2  "+msRule);
					String ruleId = String.valueOf(msRule.getId());
					Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 3  "+trigarbeacon.getBeaconKey()+"  "+ruleId);

					// This call also refreshes the record's server data and stores it, so the
					// stored record is updated even when the foreground check below then returns.
					BeaconAttributes tempbeaconAttribute = GetCustomBeaconAttributes(context, trigarbeacon.getBeaconKey(), ruleId, msRule);
					Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 4  "+trigarbeacon.getBeaconKey());

					boolean canShow = tempbeaconAttribute.CanShowPopUpOrNotification();
					Log.e("jdoe", " ************************  ## ???????????????? ? ? ? 00 triger > "+ canShow+"  "+trigarbeacon.getBeaconKey()+"  "+ruleId +" "+tempbeaconAttribute.getValidity());

					if ( trigarbeacon != null && tempbeaconAttribute != null && canShow ) {
						try {
							Log.e("fragment", "3 " + MainActivity.foregroudapp);
							Log.e("fragment", "ggggg  triggeredRule " + MainActivity.foregroudapp);

							// Content is shown only while the app is not in the foreground; in the
							// foreground the rule is ignored here.
							if (MainActivity.foregroudapp) {
								return;
							}


							Log.e("fragment", "******************** appInForeground is " + MainActivity.appInForeground);
							Log.e("fragment", " ************************  triggeredRule " + ruleName);


							MSLogger.log("MainActivity.appInForeground "+ MainActivity.appInForeground );
							// Actions run in list order, but once one popup, card or webpage
							// action has set isPopupVisible, the later ones of those kinds are
							// skipped in this call; custom actions are still logged.
							for (final MSAction action : actions) {
								Log.e("jdoe", " ************************  ## ???????????????? ? ? ? 1 triger >  "+tempbeaconAttribute.getValidity()+"  "+MainActivity.isPopupVisible);

								HashMap<String, Object> messageMap = action.getMessage();
								String ok_label;

								switch (action.getType()) {
									case MSActionTypePopup:
										if (!MainActivity.isPopupVisible) {
											Log.e("jdoe", " ************************  #####  # # #  # # # #  IN 001 ");

											// The flag is set before the check below, so that
											// check passes and the impression is counted whenever
											// this branch shows a popup.
											MainActivity.isPopupVisible = true;

											// The OK label and OK action go to showPopupDialog as
											// a pair, which keeps them only when both are
											// non-null.
											String message = (String) messageMap.get("notificationOkLabel");
											String notificationOk_Action = (String) messageMap.get("notificationOkAction");

											Log.e("jdoe", " ************************  ## ???????????????? ? ? ? 2 triger >  "+tempbeaconAttribute.getValidity());


											if ( trigarbeacon != null && tempbeaconAttribute != null && MainActivity.isPopupVisible ) {
												PopUpNotification(context, trigarbeacon, tempbeaconAttribute);
											}
											// A plain popup carries text from the "text" entry and
											// no images.
											showPopupDialog(context, action.getName(), (String) messageMap.get("text"), null, message, notificationOk_Action);

										}
										break;

									case MSActionTypeCard:
										try {
											if (MainActivity.isPopupVisible) {
												break;
											}
											Log.e("jdoe", " ************************  #####  # # #  # # # #  IN 002 ");

											MainActivity.isPopupVisible = true;

											// The card comes from the "card" entry of the message
											// map; a missing or wrong-typed entry throws, and the
											// catch around this case ends it.
											MSCard card = (MSCard) messageMap.get("card");
											String text = card.getTitle();

											switch (card.getType()) {
												case MSCardTypePhoto:
													try {
														ArrayList<String> urls = new ArrayList<String>();
														// Every media URL is collected in order for the
														// image carousel.
														for (int i = 0; i < card.getMediaArray().size(); i++) {
															MSMedia m = card.getMediaArray().get(i);
															String src = m.getMediaUrl().toString();
															urls.add(src);
														}

														String message = (String) messageMap.get("notificationOkLabel");
														String notificationOk_Action = (String) messageMap.get("notificationOkAction");
														Log.e("jdoe", " ************************  ## ???????????????? ? ? ? 3 triger >  "+tempbeaconAttribute.getValidity());

														if ( trigarbeacon != null && tempbeaconAttribute != null && MainActivity.isPopupVisible ) {
															PopUpNotification(context, trigarbeacon, tempbeaconAttribute);
														}
														showPopupDialog(context, text, null, urls, message, notificationOk_Action);
													} catch (Exception e) {
														break;
													}

													break;
												case MSCardTypeSummary:
													try {
														// A summary card shows its title, its body and all
														// of its media, unlike a photo card, which shows
														// only its title and images.
														ArrayList<String> cardUrls = new ArrayList<String>();
														for (int i = 0; i < card.getMediaArray().size(); i++) {
															MSMedia m = card.getMediaArray().get(i);
															String src = m.getMediaUrl().toString();
															cardUrls.add(src);
														}

														String message = (String) messageMap.get("notificationOkLabel");
														String notificationOk_Action = (String) messageMap.get("notificationOkAction");
														Log.e("jdoe", " ************************  ## ???????????????? ? ? ? 4 triger >  "+tempbeaconAttribute.getValidity());

														if (trigarbeacon != null && tempbeaconAttribute != null && MainActivity.isPopupVisible) {
															PopUpNotification(context, trigarbeacon, tempbeaconAttribute);
														}
														showPopupDialog(context, card.getTitle(), card.getBody(), cardUrls, message, notificationOk_Action);
													} catch (Exception e) {
														break;
													}
													break;
												case MSCardTypeMedia:
													try {
														// A media card uses only its first media item;
														// extractYTId decides whether it plays in the
														// YouTube dialog (non-null id) or loads as a page in
														// a WebView dialog.
														MSMedia m = card.getMediaArray().get(0);
														String src = m.getMediaUrl().toString();

														String ytId = MainActivity.extractYTId(src);
														if (ytId != null) {
															ok_label = (String) messageMap.get("notificationOkLabel");
															String ok_action = (String) messageMap.get("notificationOkAction");
															Log.e("fragment", " Exit >>      DDDDDDDDDDDDDDDDDDDDDDDDDDDD  ");

															showYoutubePopup(context, ytId, ok_label, ok_action);
														} else {

															AlertDialog.Builder dialog = new AlertDialog.Builder(context);
															// Clearing the flag on dismiss is what allows a
															// later trigger to show content again.
															dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(DialogInterface dialog) {
																	MainActivity.isPopupVisible = false;
																}
															});

															WebView webView = new WebView(context);
															// JavaScript is enabled and a plain WebViewClient is
															// set, so pages and links load inside the dialog
															// instead of handing off to a browser.
															webView.getSettings().setJavaScriptEnabled(true);
															webView.setWebViewClient(new WebViewClient());
															webView.loadUrl(src);

															ok_label = (String) messageMap.get("notificationOkLabel");
															final String ok_actionForWebDialog = (String) messageMap.get("notificationOkAction");


															// The OK button is added only when the label is
															// non-blank and there is an action to open.
															if (ok_label != null && !ok_label.equals("") && ok_label.trim().length() != 0 && ok_actionForWebDialog != null) {
																// Tapping OK opens the OK action URL in a browser;
																// FLAG_ACTIVITY_NEW_TASK is needed because the
																// stored context may not be an Activity.
																dialog.setPositiveButton(ok_label, new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		dialog.dismiss();
																		Uri uri;
																		Intent launchBrowser;
																		uri = Uri.parse(ok_actionForWebDialog);
																		launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
																		launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																		lastContext.startActivity(launchBrowser);
																	}
																});
															}

															dialog.setView(webView);
															// The Close button has no listener of its own; it
															// only dismisses the dialog, which runs the dismiss
															// listener above.
															dialog.setNeutralButton("Close", null);
															dialog.show();

															// Set again after show() so the flag stays raised
															// while this dialog is up.
															MainActivity.isPopupVisible = true;

														}
													} catch (Exception e) {
													}
													break;

												default:
													break;
											}
										} catch (Exception e) {
										}
										break;

									// A webpage action loads the message map's "url" entry; unlike
									// popups and cards it does not call PopUpNotification, so it
									// does not increase the count.
									case MSActionTypeWebpage:
										try {
											Log.e("fragment", " Exit >>  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^%^%%%%%%%%%%%%%%%%%%%%%%%%%%%% ");

											if (MainActivity.isPopupVisible) {
												break;
											}

											Log.e("jdoe", " ************************  #####  # # #  # # # #  IN 003 ");

											AlertDialog.Builder dialog = new AlertDialog.Builder(context);
											dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													MainActivity.isPopupVisible = false;
												}
											});
											WebView webView = new WebView(context);
											webView.getSettings().setJavaScriptEnabled(true);
											webView.setWebViewClient(new WebViewClient());
											webView.loadUrl(messageMap.get("url").toString());
											dialog.setView(webView);
											dialog.setPositiveButton("Close", null);
											dialog.show();
											MainActivity.isPopupVisible = true;

										} catch (Exception e) {

										}
										break;

									case MSActionTypeCustom:
										try {
											// Custom actions only log their id; nothing is shown
											// for them.
											MSLogger.log("Card id: " + action.getActionID());
										} catch (Exception e) {
										}
										break;

									default:
										break;
								}
							}

						} catch (Exception e) {

							Log.e("fragment", " *****************************************  Exception >> " + e);

						}

					}
				}

			}

		} catch (Exception e) {
		}

	}


	@Override
	public void enteredRegion(Context context, String region) {
	}

	@Override
	public void exitedRegion(Context context, String region) {
		Log.e("fragment", "5");
		try {
			Log.v(BeaconstacStakReceiver.class.getName(), "Exited region " + region);

		} catch (Exception e) {
		}
	}

	@Override
	public void enteredGeofence(Context context, ArrayList<MSPlace> places) {
		Log.e("fragment", "6");

	}

	@Override
	public void exitedGeofence(Context context, ArrayList<MSPlace> places) {
		Log.e("fragment", "7");

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("fragment", "onReceive 8");

		try {
			// The SDK base class decodes the broadcast and calls the callbacks above; any
			// exception it raises is dropped here.
			super.onReceive(context, intent);
		} catch (Exception e) {
		}

	}		

	/**
	 * Builds a notification that opens Obbelia, skipped when the text is null or contains the word
	 * "null". Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one pending
	 * intent and update its extras.
	 */
	private void sendNotification(Context context,String Notification_Data) {
		Log.e("fragment", "9  Notification "+Notification_Data);

		try {

			if(Notification_Data!=null && !Notification_Data.contains("null") ){
				if(context!=null){
					Intent resultIntent = new Intent();
					Intent stackupcashIntent = new Intent(context, Obbelia.class);


					PendingIntent resultPendingIntent = PendingIntent.getActivity(
							context, 0, stackupcashIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setContentText(Notification_Data)
							.setContentTitle("Stak").setSmallIcon(R.drawable.ic_launcher)
							.setContentIntent(resultPendingIntent);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * ok_data is read as a label/action pair: both are used only when exactly two non-null values
	 * are given, otherwise both become empty strings, e.g. ("Open", null) gives "" and "". The
	 * fragment is shown through MainActivity.fragmentManager and retained across configuration
	 * changes.
	 */
	public void showPopupDialog(final Context context, String title, String text, ArrayList<String> imageUrls, String... ok_data) {

		Log.e("fragment", " ************************ 11111 called 0 0 0 0 ");
		try {

			String ok_label = "", ok_action= "";
			try
			{
				if(ok_data.length==2 && ok_data[0]!=null && ok_data[1]!=null){
					ok_label = ok_data[0];
					ok_action = ok_data[1];
				}


				ImageCarouselDialog imageCarouselDialog;
				imageCarouselDialog = ImageCarouselDialog.newInstance(title, text, imageUrls, ok_label, ok_action);
				imageCarouselDialog.setRetainInstance(true);
				imageCarouselDialog.show(MainActivity.fragmentManager, "Dialog Fragment");

			}catch (Exception e)
			{
				Log.e("fragment", " ************************ Ex... "+e);
			}



		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same label/action pair rule as showPopupDialog and shows the player fragment
	 * through MainActivity.fragmentManager.
	 */
	public void showYoutubePopup(Context context, String youTubeID, String... ok_data) {
		String ok_label = "", ok_action= "";
		try
		{
			if(ok_data.length==2 && ok_data[0]!=null && ok_data[1]!=null){
				ok_label = ok_data[0];
				ok_action = ok_data[1];
			}

			YoutubePlayerDialog youtubePlayerDialog;
			youtubePlayerDialog = YoutubePlayerDialog.newInstance(youTubeID, ok_label, ok_action);
			youtubePlayerDialog.setRetainInstance(true);
			youtubePlayerDialog.show(MainActivity.fragmentManager, "Dialog Fragment");
		}catch (Exception e)
		{
		}

	}



	/**
	 * Returns the stored record for this beacon key and rule id, or a new record whose
	 * FirstTimeUser comes from the app-wide record, or a default one if that is absent. Each call
	 * replaces serverdata with conditions freshly parsed from the rule and stores the record. The
	 * first getdata call sits outside the try, so its exceptions reach triggeredRule's catch.
	 */
	public BeaconAttributes GetCustomBeaconAttributes(Context context, String key, String Rule_Id, MSRule msRule) {

		BeaconAttributes customBeaconAttributes = BeaconAttributes.getdata(context, key, Rule_Id);

		try {
			Log.e("jdoe", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 4-10  "+key+"  "+Rule_Id);

			if ( customBeaconAttributes == null || customBeaconAttributes.equals("")  ) {
				Log.e("beaconalfa", " ************************  #####  # # #  # # # # Beafore GET  00000 2 and customBeaconAttributes is null ");

				customBeaconAttributes = new BeaconAttributes();
				BeaconAttributes AppBeaconAttributes = null;
				try {
					AppBeaconAttributes = BeaconAttributes.getdata(context, kBEACON_APP_ATTRITBUTE);
					if ( AppBeaconAttributes == null || customBeaconAttributes.equals("") ) {
						AppBeaconAttributes = new BeaconAttributes();
					}

					customBeaconAttributes.FirstTimeUser = AppBeaconAttributes.FirstTimeUser;
				} catch (Exception e) {
					// If reading the app-wide record fails, the new record is returned without
					// server data and without being stored.
					return customBeaconAttributes;
				}
			} else {
				Log.e("beaconalfa", " **********Jdoe **************  #####  # # #  # # # # Beafore GET  00000 2 and customBeaconAttributes is nooot  null >> "
						+ customBeaconAttributes.last_date + "   " + BeaconAttributes.comaredate);

				if (BeaconAttributes.comaredate == -1) {
				}

			}

			// At the End store that beacon state
			customBeaconAttributes.serverdata = GetBeaconSDKAttribute(context, key, Rule_Id, msRule);

			BeaconAttributes.storedata(context, key, Rule_Id, customBeaconAttributes);
		} catch (Exception e) {
		}

		return customBeaconAttributes;
	}



	/**
	 * Parses the rule's meta JSON, which holds an "ifs" object and a "connector" string. Each
	 * connector token names an entry in "ifs", whose operands/value pair becomes a map entry, and
	 * rule_name, rule_Id and cmp_type are added on top. For example, connector "c1|c2" with ifs
	 * {"c1":{"operands":"age","value":"30"}} gives {age=30, rule_name, rule_Id, cmp_type=ANY}. It
	 * returns null for a null rule, an empty key, or meta without "ifs" or "connector", because
	 * org.json getters throw JSONException on missing keys.
	 */
	public Map<String,String> GetBeaconSDKAttribute(Context context, String key, String Rule_ID, MSRule actirule)
	{

		Map<String,String> DicResult = new HashMap<String,String>();

		try {
			// With no rule or no beacon key there is nothing to describe, so null is returned and
			// the caller stores a record without server data.
			if( actirule == null || key == null || key.length() <= 0 ) {
				return null;
			}

			String rule_name = actirule.getName();
			String rule_Id = actirule.getId()+"";
			String cmp_type = "ALL";

			if( rule_name == null ) {
				rule_name = "";
			}

			if ( rule_Id == null ) {
				rule_Id = "";
			}

			Map<String,String> DicTempResult = new HashMap<String,String>();

			String ifs_str = actirule.getMeta();
			try {
				JSONObject ifs_json = new JSONObject(ifs_str);
				if( ifs_json == null ) {
					return null;
				}

				JSONObject newdic = null;
				newdic = ifs_json.getJSONObject("ifs");
				if ( newdic == null ) {
					return null;
				}

				String connector = ifs_json.getString("connector");
				if ( connector == null || connector.length() <= 0 ) {
					DicTempResult.put("rule_name", rule_name);
					DicTempResult.put("rule_Id", rule_Id);
					DicTempResult.put("cmp_type", cmp_type);
					return DicTempResult;
				}

				String[] keyarray = null;
				// Any "|" makes the whole rule ANY and splits only on "|", so "a|b&c" gives the
				// tokens "a" and "b&c"; otherwise it is ALL and splits on "&".
				if ( connector.contains("|") ) {
					cmp_type = "ANY";
					String str_separator = "\\|";
					keyarray = connector.split(str_separator);
				} else {
					cmp_type = "ALL";
					String str_separator = "\\&";
					keyarray = connector.split(str_separator);
				}

				DicTempResult = new HashMap<String,String>();
				// The split can be empty when the connector holds only separators, e.g. "&&" gives
				// no tokens, so only the rule fields are returned.
				if ( keyarray.length <= 0 ) {
					DicTempResult.put("rule_name", rule_name);
					DicTempResult.put("rule_Id", rule_Id);
					DicTempResult.put("cmp_type", cmp_type);
					return DicTempResult;
				}


				// here Check att key is available in server data or not.
				Map<String,String> DicTemp = CreateDicFromAtt(newdic, keyarray);
				if ( DicTemp == null ) {
					DicTempResult.put("rule_name", rule_name);
					DicTempResult.put("rule_Id", rule_Id);
					DicTempResult.put("cmp_type", cmp_type);
					return DicTempResult;
				}

				DicTempResult = DicTemp;

				// These keys are added after the conditions, so an operand named rule_name,
				// rule_Id or cmp_type is overwritten.
				DicTempResult.put("rule_name", rule_name);
				DicTempResult.put("rule_Id", rule_Id);
				DicTempResult.put("cmp_type", cmp_type);
				DicResult = DicTempResult;
				return DicResult;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}

		return null;
	}


	/**
	 * For each token it looks up the matching entry in the "ifs" object and maps its operands
	 * string to its value string. A token with no entry, or an entry lacking operands or value,
	 * throws JSONException, which is caught per token so the rest still load. Tokens are not
	 * trimmed, so "a & b" looks up "a " and " b", and a repeated operand keeps the last value.
	 */
	public Map<String,String> CreateDicFromAtt(JSONObject serverdata, String[] keyarray) {

		Map<String,String> attkeyvalues = new HashMap<String,String>();

		try {
			for (int i = 0; i < keyarray.length; i++) {

				try {
					JSONObject finaldic = null;
					finaldic = serverdata.getJSONObject(keyarray[i]);
					if ( finaldic  == null || finaldic.getString("operands") == null || finaldic.getString("value") == null) {
						continue;
					}
					attkeyvalues.put(finaldic.getString("operands"), finaldic.getString("value"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
		}
		return attkeyvalues;
	}


	/**
	 * Records one shown impression: clears both first-time flags, raises Validity by one (e.g. 2
	 * becomes 3), stores the record under the beacon key and its rule id, then marks the app-wide
	 * record as no longer first-time and stores it. It returns false only when either argument is
	 * null. Callers run it before the dialog is shown, so the count rises even if showing then
	 * fails.
	 */
	public boolean PopUpNotification(final Context context, final MSBeacon tempbeacon, final BeaconAttributes customBeaconAttributes) {

		boolean Result = false;

		if ( tempbeacon == null || customBeaconAttributes == null ) {
			return Result;
		}

		Log.e("beaconalfa", " ************************  #####  # # #  # # # # Date on PopUpNotification >>  "+customBeaconAttributes.last_date+"  "+customBeaconAttributes.getLast_date());

		customBeaconAttributes.FirstTimeCustomer = false;
		customBeaconAttributes.FirstTimeUser = false;
		int validity = customBeaconAttributes.Validity;
		Log.e("jdoe", " ************************  ## vvvvvvvvvvvvvvvvvvv   0 >  "+validity);
		validity++;
		Log.e("jdoe", " ************************  ## vvvvvvvvvvvvvvvvvvv   1 >  "+validity);
		customBeaconAttributes.Validity = validity;
		Log.e("beaconalfa", " ************************  #####  # # #  # # # # Date on PopUpNotification >>  "+customBeaconAttributes.getRule_Id()+" "+ customBeaconAttributes.last_date +"  "+ customBeaconAttributes.getLast_date() );

		BeaconAttributes.storedata(context, tempbeacon.getBeaconKey(), customBeaconAttributes.getRule_Id(), customBeaconAttributes);
		Log.e("beaconalfa", " ************************  #####  # # #  # # # # Date on PopUpNotification >>  "+customBeaconAttributes.getRule_Id()+ customBeaconAttributes.last_date +"  "+ customBeaconAttributes.getLast_date() );

		BeaconupdateFact(customBeaconAttributes);

		// After the first impression the user is no longer a first time user
		// 1. getting App Atattributes... by user self
		// 2. Set first time user No
		// 3. Store App Attribute by user
		BeaconAttributes AppBeaconAttributes = BeaconAttributes.getdata(context, kBEACON_APP_ATTRITBUTE);

		// With no app-wide record yet, a default one is created so the first-time flag can still
		// be written.
		if ( AppBeaconAttributes == null ) {
			AppBeaconAttributes = new BeaconAttributes();
		}

		AppBeaconAttributes.FirstTimeUser = false;
		BeaconAttributes.storedata(context, kBEACON_APP_ATTRITBUTE, AppBeaconAttributes);
		Result = true;
		return Result;
	}



	public void BeaconupdateFact(BeaconAttributes attribute)
	{

	}

}
