/*
 * Builds a full-screen dialog that shows a header bar and a scrolling list of reward offers parsed
 * from a JSON string. The constructor sizes the window and calls buildContent, which lays out the
 * header and then turns each offer that filterRewards keeps into a row from createRewardItem.
 * Offers whose derived id matches an installed package name are dropped before any row is built.
 * Tapping a row opens its URL, reports the click, records the offer through saveReward and closes
 * the dialog. Offers that were tapped are kept in Preferences under "rewards" and shared across
 * dialog instances.
 */
package com.ixmelix.gengine.rewards;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmelix.gengine.Ulti.ImageLoader;
import com.ixmelix.gengine.Ulti.Preferences;
import com.ixmelix.gengine.Ulti.Utils;
import com.ixmelix.gengine.requests.ClickReportTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Dialog listing reward offers */
public class RewardDialog extends Dialog {
	private Context context;
	/**
	 * Holds the stored list of tapped offers; saveReward reloads it from Preferences on each call
	 * and then writes it back.
	 */
	private JSONArray rewards = new JSONArray();
	public RewardDialog(Context context, String json) {
		super(
			context,
			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
		);

		this.context = context;
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set dialog width and height
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());	
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT
		);
		RelativeLayout root = new RelativeLayout(context);
		// Set main root layout parameters
		root.setLayoutParams(rootParams);
		
		// The whole view tree is built into root first and only attached afterwards, so
		// buildContent never needs the window's content.
		buildContent(root, json);

		setContentView(root);
	}

	/* Build main dialog content */
	private void buildContent(RelativeLayout root, String json) {
		// Outer vertical column holding the header row above the offer list; it also draws the
		// dialog's gradient background.
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(createNormalButtonDrawable());

		// Drawable tab
		RelativeLayout tab = new RelativeLayout(context);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT
		);
		final ImageView loading = new ImageView(context);

		final AnimationDrawable loadingDrawable  = new AnimationDrawable();
		// countFrames and i advance together, so the first missing image ends the count; if texts0
		// to texts2 exist, opening texts3 fails and countFrames is 3.
		int countFrames = 0;
		// Count the animation frames present in the assets
		for(int i = 0; i < 10; i++) {
			try {
				this.context.getAssets().open("img_ads/texts" + countFrames + ".png").close();
				countFrames++;
			} catch (IOException ex) {
				// Forcing i to 10 stops the loop, so only an unbroken run from texts0 is used, at
				// most 10 frames.
				i = 10;
				ex.printStackTrace();
			}
		}
		for(int i = 0; i < countFrames; i++) {
			String img = "img_ads/texts" + i + ".png";
			Bitmap bImg = Utils.loadAssetBitmap(
				this.context,
				img,
				Utils.getAssetWidth(this.context, img),
				Utils.getAssetHeight(this.context, img)
			);
			BitmapDrawable bdImg = new BitmapDrawable(this.context.getResources(), bImg);
			// Each frame is shown for 500 ms, and setOneShot(false) below makes the animation
			// loop.
			loadingDrawable.addFrame(bdImg, 500);
		}
		loadingDrawable.setOneShot(false);
		loading.setBackgroundDrawable(loadingDrawable);
		// start() is posted instead of called here, so it runs later from the view's message queue
		// rather than while the view tree is still being built.
		loading.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable loadingAnimation = (AnimationDrawable) loading.getBackground();
				loadingAnimation.start();
			}
		});
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		tab.addView(loading, llp);
		
		StateListDrawable closeDrawable = new StateListDrawable();
		Bitmap pressedImage = Utils.loadAssetBitmap(
			this.context,
			"img_ads/lose2.png",
			Utils.getAssetWidth(this.context, "img_ads/lose2.png"),
			Utils.getAssetHeight(this.context, "img_ads/lose2.png")
		);
		Bitmap focusedImage = Utils.loadAssetBitmap(
			this.context,
			"img_ads/lose2.png",
			Utils.getAssetWidth(this.context, "img_ads/lose2.png"),
			Utils.getAssetHeight(this.context, "img_ads/lose2.png")
		);
		Bitmap normalImage = Utils.loadAssetBitmap(
			this.context,
			"img_ads/lose1.png",
			Utils.getAssetWidth(this.context, "img_ads/lose1.png"),
			Utils.getAssetHeight(this.context, "img_ads/lose1.png")
		);
		BitmapDrawable pressed = new BitmapDrawable(this.context.getResources(), pressedImage);
		BitmapDrawable focused = new BitmapDrawable(this.context.getResources(), focusedImage);
		BitmapDrawable normal = new BitmapDrawable(this.context.getResources(), normalImage);
		// A StateListDrawable uses the first entry that matches, so pressed is checked before
		// focused, and the last entry covers any state that is not pressed.
		closeDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		closeDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
		closeDrawable.addState(new int[]{-android.R.attr.state_pressed}, normal);

		ImageButton close = new ImageButton(context); 
		close.setBackgroundDrawable(closeDrawable);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RewardDialog.this.dismiss();
			}
		});
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clp.addRule(RelativeLayout.CENTER_VERTICAL);
		tab.addView(close, clp);

		Preferences sp = new Preferences(context);
		TextView counter = new TextView(context);
		// Shows the value stored under "counter" followed by " C", the same suffix used for each
		// offer's price.
		counter.setText(sp.get("counter") + " C");
		RelativeLayout.LayoutParams cl = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		cl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cl.addRule(RelativeLayout.CENTER_VERTICAL);
		counter.setBackgroundDrawable(createCounterBackground());
		counter.setTextColor(Color.RED);
		counter.setPadding(5,5,5,5);
		tab.addView(counter, cl);

		LinearLayout tw = new LinearLayout(context);
		tw.setOrientation(LinearLayout.HORIZONTAL);
		tab.setBackgroundDrawable(
			new BitmapDrawable(
				this.context.getResources(),
				Utils.loadAssetBitmap(this.context, "img_ads/tab.png", 480, 46)
			)
		);
		tw.addView(tab, tlp);

		
		// List reward offers wrapper 
		LinearLayout li = new LinearLayout(context);
		li.setOrientation(LinearLayout.VERTICAL);
		// The header and list share the height by weight against the list's 15, so the header gets
		// 1/16 of the height in portrait and 2/17 in landscape.
		float tabWeight = ((getScreenHeight() > getScreenWidth()) ? 1.0f : 2.0f );
		LinearLayout.LayoutParams  ld = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			0,
			tabWeight
		);
		LinearLayout.LayoutParams  llo = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			0,
			15.0f
		);
		ScrollView sv = new ScrollView(context);
		LinearLayout rwi = new LinearLayout(context);
		rwi.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		);
		sv.addView(rwi, mlp);
		li.addView(sv, mlp);

		// Append tab menu and rewards alert
		layout.addView(tw, ld);
		layout.addView(li, llo);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Append alert box
		root.addView(layout, lp);

		// Append rewards list view
		if(null != json) {
			try {
				// filterRewards returns an empty string when the input is unusable, and parsing
				// that as an array throws JSONException, which is caught below and leaves the list
				// empty.
				json = filterRewards("rewards", json);
			
				// Reward option wrapper 
				JSONArray rewards = new JSONArray(json);
				if(null != rewards && rewards.length() > 0) {
					// Create reward option list view
					for(int i = 0; i < rewards.length(); i++) {
						JSONObject reward = rewards.getJSONObject(i);
						// Each required field is read with getString, so an offer that lacks any
						// of them throws and stops the loop; rows already added stay and later
						// offers are skipped.
						String id = reward.getString("id");
						String icon = reward.getString("icon_url");
						// dest_url is optional and becomes an empty string when absent.
						String url = reward.optString("dest_url");
						String title = reward.getString("name");
						String description = reward.getString("description");
						String packageName = reward.getString("package_name");
						String price = reward.getString("price");
						LinearLayout item = createRewardItem(title, description, icon, url, id, packageName, price);
						rwi.addView(item);
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}			
		}
	}

	// Get screen layout width 
	private int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	// Get screen layout height 
	private int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// Save reward details to the stored rewards list.
	private void saveReward(String url, String packageName, String price) {
		// The stored key comes from Utils.getUrlParameter on the URL's id parameter, with
		// packageName passed along; filterRewards derives the same key to match against installed
		// packages.
		String id = Utils.getUrlParameter(url, "id", packageName);
		try {
			// Reward info details
			JSONObject reward = new JSONObject();
			reward.put("package", id);
			reward.put("price", price);
			// Load stored rewards array
			Preferences sp = new Preferences(context);
			rewards = new JSONArray(sp.get("rewards", new JSONArray().toString()));
			boolean isStored = false;
			for(int i = 0; i < rewards.length(); i++) {
				JSONObject jsReward = rewards.getJSONObject(i);
				// Stored entries are matched only on "package", so tapping the same offer twice
				// keeps its first price and adds no second entry.
				if(jsReward.getString("package").equals(id)) {
					isStored = true;
				}
			}
			if(!isStored) {
				rewards.put(reward);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// The list is written back even when the offer was already stored, so Preferences always
		// holds the last array built here.
		new Preferences(context).put("rewards", rewards.toString());
	}

	/*
	Create and return reward item view.
	Item content: item icon image, item description, open activity
	*/
	private LinearLayout createRewardItem(
		final String title,
		final String description,
		final String icon,
		final String url,
		final String id,
		final String packageName,
		final String price
	) {
		final LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		ImageView image = new ImageView(context);
		// Icon wrapper
		final LinearLayout iconw = new LinearLayout(context);
		iconw.setOrientation(LinearLayout.HORIZONTAL);

		// Textual data wrapper
		final LinearLayout textw = new LinearLayout(context);
		textw.setOrientation(LinearLayout.HORIZONTAL);

		// Layout parameters

		int longerSide =  getScreenWidth();
		if(getScreenWidth() <  getScreenHeight()) {
			longerSide = getScreenHeight();
		}
		LinearLayout.LayoutParams  itl = new LinearLayout.LayoutParams(
			longerSide/10,
			longerSide / 11
		);

		LinearLayout.LayoutParams  rll = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			longerSide/11
		);
		
		// Image wrapper gravity
		iconw.setGravity(Gravity.CENTER);
		// Icon wrapper background
		iconw.setBackgroundDrawable(createItemBackground());
		// The icon fills its wrapper, and the wrapper's size comes from itl when the wrapper is
		// added to the row.
		iconw.addView(image, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		));
		
		// Load the icon image from its URL
		new ImageLoader(context).load(image, icon); 

		LinearLayout label = new LinearLayout(context);
		label.setOrientation(LinearLayout.VERTICAL);

		// Textual data layout parameters
		LinearLayout.LayoutParams tdlp = new LinearLayout.LayoutParams(
			0,
			LinearLayout.LayoutParams.WRAP_CONTENT,
			9f
		);
		// Users action layout parameters
		LinearLayout labelBuy = new LinearLayout(context);
		labelBuy.setOrientation(LinearLayout.VERTICAL);
		labelBuy.setGravity(Gravity.CENTER);
		// The price column is a fixed 100 pixels high, whatever the row height.
		LinearLayout.LayoutParams ullp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			100
		);

		TextView buyPrice = new TextView(context);
		buyPrice.setText("+" + price + " C");
		buyPrice.setTextColor(Color.YELLOW);
		buyPrice.setTypeface(null, Typeface.BOLD_ITALIC);
		labelBuy.addView(buyPrice, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		));

		TextView txt_title = new TextView(context);
		txt_title.setText(title);
		txt_title.setTextSize(15);
		txt_title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		txt_title.setPadding(7, 0, 0, 0);
		// Single-line text with end ellipsis keeps long titles and descriptions from making a row
		// taller.
		txt_title.setSingleLine(true);
		txt_title.setEllipsize(TextUtils.TruncateAt.END);
		txt_title.setTextColor(Color.parseColor("#008080"));
		label.addView(txt_title, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		));

		TextView txt_description = new TextView(context);
		txt_description.setPadding(7, 0, 0, 0);
		txt_description.setText(description);
		txt_description.setTextColor(Color.GRAY);
		txt_description.setTextSize(12);
		txt_description.setSingleLine(true);
		txt_description.setEllipsize(TextUtils.TruncateAt.END);
		label.addView(txt_description, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		));
		
		textw.addView(label, tdlp);
		textw.addView(labelBuy, ullp);

		item.addView(iconw, itl);
		item.addView(textw, rll);

		// Focused uses the pressed colours, so a focused row looks the same as a pressed one.
		final StateListDrawable itemBackground = new StateListDrawable();
		final GradientDrawable pressedBackground = createPressedButtonDrawable();
		final GradientDrawable focusedBackground = createPressedButtonDrawable();
		final GradientDrawable normalBackground = createNormalButtonDrawable();
		itemBackground.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
		itemBackground.addState(new int[]{android.R.attr.state_focused}, focusedBackground);
		itemBackground.addState(new int[]{-android.R.attr.state_pressed}, normalBackground);
		
		// Item background
		item.setBackgroundDrawable(itemBackground);
		// Opening the URL, reporting the click, saving the offer and dismissing all happen on one
		// tap, and the dialog closes even if no app could open the URL.
		item.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Open activity URL
				openUrl(url);
				// Report the click
				new ClickReportTask(context, id, "online").execute(new String[0]);
				saveReward(url, packageName, price);
				RewardDialog.this.dismiss();
			}
		});

		item.setLayoutParams(lp);
		int device_height = this.context.getResources().getDisplayMetrics().heightPixels;
		int device_width = this.context.getResources().getDisplayMetrics().widthPixels;

		// Padding scales with the screen; on a 1080 by 1920 screen it is 30 left, 17 top, 36 right
		// and 17 bottom, using integer division.
		item.setPadding(
			device_width / 35,
			device_height / 110,
			device_width / 30,
			device_height / 110
		);

		return item;
	}
	
	// Reward list view item icon background, cornered rectangle, radius 15  
	private GradientDrawable createItemBackground() {
		// The icon box has a light fill with a 2 pixel dark border and 15 pixel corners.
		int stroke = Color.parseColor("#2E3135");
		int inside = Color.parseColor("#DFDFE0");
		GradientDrawable shape =  new GradientDrawable();
		shape.setColor(inside);
		shape.setCornerRadius(15);
		shape.setStroke(2, stroke);
		return shape;
	}

	// Counter label background, cornered rectangle, radius 5
	private GradientDrawable createCounterBackground() {
		// Same colours as the icon box, but with 5 pixel corners to suit the smaller counter
		// label.
		int stroke = Color.parseColor("#2E3135");
		int inside = Color.parseColor("#DFDFE0");
		GradientDrawable shape =  new GradientDrawable();
		shape.setColor(inside);
		shape.setCornerRadius(5);
		shape.setStroke(2, stroke);
		return shape;
	}

	// Normal button state gradient drawable
	private GradientDrawable createNormalButtonDrawable() {
		int cs1 = Color.parseColor("#e4e4e4");
		int cs2 = Color.parseColor("#d5d5d5");
		int cs3 = Color.parseColor("#c3c3c3");
		// Colours run from light at the top to darker at the bottom; createPressedButtonDrawable
		// runs dark to light, so a pressed row looks pushed in.
		GradientDrawable shape =  new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{cs1, cs2, cs3});
		shape.setStroke(1, Color.parseColor("#cfcfcf"));
		return shape;
	} 
	
	// Pressed button state gradient drawable
	private GradientDrawable createPressedButtonDrawable() {
		int cs1 = Color.parseColor("#a9a9a9");
		int cs2 = Color.parseColor("#bebebe");
		int cs3 = Color.parseColor("#dadada");
		// Dark at the top and lighter at the bottom, the opposite of the normal gradient.
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
			cs1,
			cs2,
			cs3
		} );
		shape.setStroke(1, Color.parseColor("#cfcfcf")); 
		return shape;
	}

	/* Open activity URL*/
	private void openUrl(String url) {
		Uri addr = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, addr);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a Context that may
        // not be an Activity.
        goToMarket.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
			Intent.FLAG_ACTIVITY_NEW_TASK
		);
        try {
            // If no app can handle the URL, ActivityNotFoundException is caught and nothing
            // happens.
            this.context.startActivity(goToMarket);
        } catch(ActivityNotFoundException ex) {
        	
        }
	}


	// 
	// Filter the reward offer list based on the local package list  
	// @param key lookup key 
	// @param json pure rewards data 
	// @return filtered JSON 
	private String filterRewards(String key, String json) {
		// The installed package names are read once before the loop and reused for every offer.
		ArrayList<String> installedPackages = Utils.getPackageNames(context);
		// Return empty if JSON is invalid
		if((!json.trim().equals("")) && (json.contains(key)) && (json.contains("icon_url"))) {
			try {
				// Filtered 
				JSONArray newArray = new JSONArray();
				JSONObject pj = new JSONObject(json);
				// getString returns the array under the key as text, which is then parsed again as
				// an array.
				String rewardsArray = pj.getString(key);
				// Offers array
				JSONArray rwds = new JSONArray(rewardsArray);
				for(int i = 0; i < rwds.length(); i++) {
				    JSONObject reward = null;
				    try {
						// Each offer is parsed in its own try block, so an offer that is not a
						// JSON object or lacks package_name is skipped while the rest are still
						// checked.
						reward = rwds.getJSONObject(i);
						// Determine if reward URL present
						if(reward.toString().contains("\"dest_url\":")) {
							// Reward URL present
							String destUrl = reward.getString("dest_url");
							String packageName = reward.getString("package_name");
							// The key built here must match saveReward's key so that installed,
							// filtered and stored offers all line up.
							String rewardID = Utils.getUrlParameter(destUrl, "id", packageName);
							boolean isInstalled = false;
							for(int j = 0; j < installedPackages.size(); j++) {
								String installedPackage = installedPackages.get(j);
								// Only an exact match counts, so the offer is dropped only when
								// its derived id equals an installed package name.
								if(rewardID.equals(installedPackage)) {
									isInstalled = true;
								}
							}
							if(!isInstalled) {
								newArray.put(reward);
							} 
						} else {
							newArray.put(reward);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The result is a plain JSON array string, which buildContent parses directly as
				// an array.
				return newArray.toString();
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		// Reached both for rejected input and when the outer parse fails, so the caller sees the
		// same empty string in both cases.
		return "";
	}
}
