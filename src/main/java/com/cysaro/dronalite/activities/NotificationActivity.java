/*
 * Shows one content item opened from a notification as a single card, with the same like,
 * bookmark, comment and recommend actions a list card offers. onCreate reads the user, uid and
 * channel ids, then init sets up the top bar. If the launching intent carries extras, onCreate
 * starts ContentLoadTask with the "cid" extra. That task turns error replies into dialogs, parses
 * "content_json" into dataItem, and either opens a micro app and finishes or calls showContent,
 * which builds the card through addCard. The card's handlers change dataItem, the local database
 * and the server together; a tap on the card goes to onCardClicked. A local receiver, registered
 * in onResume and unregistered in onDestroy, lets other screens finish this one.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.DronaLife.R;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.Utils.TypeEnumaration;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;

import app.content.ContentHelper;
import dhq__.app.AppController;
import dhq__.helper.ActivityHelper;
import app.core.CardViewHolder;
import dhq__.app.DialogHelper;
import dhq__.database.DatabaseHelper;
import app.db.DatabaseSetup;
import app.image.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class NotificationActivity extends AbstractAppPauseActivity implements OnClickListener{

	/**
	 * userId comes from AppController in onCreate; uid and channelId are then looked up from it in
	 * DatabaseHelper, and uid is read again before each comments launch.
	 */
	public  String uid= "";
	public  String userId= "";
	public  String channelId= "";
	/**
	 * Stays null until ContentLoadTask parses a reply; the card handlers and onCardClicked all
	 * read it rather than their item argument.
	 */
	public DataVO dataItem;
	/**
	 * Starts as the placeholder view with id convertView, which gets the activity as its click
	 * listener in init. addCard later reassigns it to the result of inflate(...,
	 * convertViewContainer, true), which is the container itself, so lookups on it search the
	 * whole inflated card.
	 */
	public View cardView;
	public RelativeLayout backSection,topBarSection,rootLayout,convertViewContainer,topBar;
	public TextView categoryName;
	public Typeface typeface;
	/**
	 * Taken from the "cid" extra; it is null if the extras lack that key. It feeds both the
	 * content request and onCardClicked.
	 */
	public  String contentId = "";
	public FinishAllReceiver finishReceiver;
	/**
	 * Set in init to 8% of the display height and applied to the top bar section.
	 */
	public int topBarHeight = 0;
	/**
	 * Read from the "fromDownloads" extra (default false); closeScreen uses it to decide whether
	 * to return result code 2001.
	 */
	public boolean fromDownloads = false;
	/**
	 * Raw list backing RecommendedAdapter. It is refilled from the item's recommended-by list just
	 * before the dialog that shows it opens.
	 */
	public ArrayList recommendedUsers;
	public GifImageView progressView;
	public SharedPreferences pauseResumePrefs;
	public AppVO appVO;

	/**
	 * Adapter for the list in the showResharedAuthors dialog. It reads recommendedUsers on every
	 * call, so the list must be filled before the adapter is attached.
	 */
	public class RecommendedAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private ImageLoader imageHelper;

		public RecommendedAdapter()
		{			
			inflater = LayoutInflater.from(NotificationActivity.this);
			imageHelper = new ImageLoader(NotificationActivity.this);
		}

		@Override
		public int getCount() {

			// Counts straight from the shared list, so changes to recommendedUsers show up on the
			// next layout pass.
			return recommendedUsers.size();
		}

		@Override
		public Object getItem(int position) {

			return recommendedUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try{

				// Items are cast to RecommendedByVO; a different element type throws, and the
				// catch below logs it.
				RecommendedByVO itemList = (RecommendedByVO) getItem(position);

				// A new row is inflated on every call instead of reusing the recycled convertView,
				// so each row starts from the layout's default state.
				convertView = inflater.inflate(R.layout.comments_item_layout, null);

				TextView userComment = (TextView) convertView.findViewById(R.id.user_commentText);
				TextView hoursAgo = (TextView) convertView.findViewById(R.id.hoursAgo);

				RelativeLayout  commentSectionRL =(RelativeLayout) convertView.findViewById(R.id.commentSection);
				// The time label in this shared comment-row layout is not used for recommenders,
				// so it is removed from the layout.
				hoursAgo.setVisibility(View.GONE);

				View seperator=convertView.findViewById(R.id.listSeperator);
				// The last row hides its separator so no line is drawn under the final entry.
				if(position ==  recommendedUsers.size() - 1)				
					seperator.setVisibility(View.GONE);				

				ImageThumbLayout userImage = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				RelativeLayout userImageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				// Puts the name section to the right of the avatar and centres it vertically, with
				// 10dp of left and bottom padding.
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params1.addRule(RelativeLayout.CENTER_VERTICAL);
				params1.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
				commentSectionRL.setLayoutParams(params1);
				commentSectionRL.setPadding(Utils.dpToPx(NotificationActivity.this, 10), 0, 0, Utils.dpToPx(NotificationActivity.this, 10));


				
				// The 20 below is subtracted from the pixel value, so it is 20px rather than 20dp.
				// For example, if 64dp converts to 128px, the avatar box is 108px square.
				int imageThumbWidth_Height = Utils.dpToPx(NotificationActivity.this, 64);

				int margin=20;
				ViewGroup.LayoutParams lp=userImageLayout.getLayoutParams();
				lp.width = imageThumbWidth_Height-margin;
				lp.height = imageThumbWidth_Height-margin;
				userImageLayout.getLayoutParams().width = imageThumbWidth_Height-margin;
				userImageLayout.getLayoutParams().height = imageThumbWidth_Height-margin;
				userImage.getLayoutParams().width = imageThumbWidth_Height-margin;
				userImage.getLayoutParams().height = imageThumbWidth_Height-margin;
				userImage.setVisibility(View.VISIBLE);


				userComment.setTypeface(typeface);
				hoursAgo.setTypeface(typeface);

				userComment.setText(itemList.getRecomm_user_name());
				userImage.setAdjustViewBounds(true);
				userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Glide fetches the profile picture asynchronously and shows default_profile while
				// the load is in progress.
				Glide.with(NotificationActivity.this).load(itemList.getRecomm_user_profile_url()).placeholder(R.drawable.default_profile).into(userImage);


				convertView.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{



					}
				});			

			}
			catch(Exception e)
			{
				// Any failure while binding the row is logged, and the view as it stands at that
				// point is returned.
				Utils.logException(e, "getView", "NotificationActivity");
			}


			return convertView;
		}


	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// setContentView must run before init, because init looks up the views. appVO must also be
		// set first, because init reads the header colour and style from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_screen);
		
		appVO = AppController.getInstance().getApplicationData().getApplicationVO();
		new ActivityHelper(this);

		// Phones are locked to portrait; when the isTablet resource is true, orientation is left
		// free.
		if(!getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The database is set up before the DatabaseHelper lookups of uid and channel id below.
		DatabaseSetup.init(this);

		finishReceiver = new FinishAllReceiver();

		userId = AppController.getInstance().getUserId(NotificationActivity.this);
		uid = DatabaseHelper.getInstance().getUid(userId);
		channelId =  DatabaseHelper.getInstance().getChannelId(userId, this); 
		// Created before any adapter can read it, so getCount never sees null.
		recommendedUsers = new ArrayList();

		init();

		// The request is only made when extras are present; without them the screen shows just the
		// top bar and the progress view.
		if(getIntent()!=null && getIntent().getExtras()!=null)
		{
			contentId  = getIntent().getExtras().getString("cid");
			fromDownloads = getIntent().getExtras().getBoolean("fromDownloads",false);
			new ContentLoadTask(NotificationActivity.this).execute();
		}


	}

	/**
	 * Fetches the content JSON off the main thread. doInBackground returns the raw reply,
	 * "offline" or "timedout", or null. onPostExecute turns these into dialogs, a micro-app launch
	 * or a card.
	 */
	public class ContentLoadTask extends AsyncTask<Void, Void, String>
	{
		private  ContentHelper client;
		private Context context;
		public ContentLoadTask(Context context)
		{
			this.context = context;
			client = new ContentHelper(this.context);
		}

		@Override
		public void onPreExecute() 
		{		

		}

		@Override
		public String doInBackground(Void... params) 
		{
			String response = null;	

			// Without a network connection no request is made and the "offline" sentinel is
			// returned directly.
			if(Utils.isNetworkAvailable(context))
			{
				try{

					String jsonString = Utils.buildContentRequest(context, contentId)
					.toString();
					// Posts the request built from contentId to the contentaction.aspx endpoint;
					// 9065 is passed through as it stands.
					response = client.postRequest(
							jsonString,
							"contentaction.aspx",
							9065);

					Utils.log("e","Short Json Response:",response);
					
					
					// The client's "offline" and "timedout" strings pass through unchanged, so
					// onPostExecute can tell them apart from a JSON body.
					if(response != null && !response.equals("offline") && !response.equals("timedout"))
					{
						// a valid response is returned as it is
					}else if(response != null && response.equals("offline")){
						response = "offline";
					}else if(response != null && response.equals("timedout")){
						response = "timedout";
					}
					
					

				}catch(Exception e){}
				
				

			}else{
				response = "offline";
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) 
		{
			try
			{
				// The sentinels are checked before any JSON parsing, so neither string ever
				// reaches JSONObject.
				if(result != null && result.equals("offline")){
					DialogHelper.showMessage(
							context, 
							context.getResources().getString(R.string.systemmessage), 
							context.getResources().getString(R.string.no_connectivity), 1, 0, false, "");
				}
				else if(result !=  null && result.equals("timedout"))
				{
					DialogHelper.showMessage(
							context, 
							context.getResources().getString(R.string.systemmessage), 
							context.getResources().getString(R.string.connection_timeout_exception), 1, 0, false, "");


				}
				else if(result != null)
				{

					try{

						JSONObject jObj = new JSONObject(result);
						// "resp" is tested before "content_json", so a reply carrying both takes
						// the error path. resp values other than 0, 1 and 2 show no dialog and no
						// card.
						if(jObj.has("resp"))
						{
							String resp = jObj.optString("resp");

							if(resp.equalsIgnoreCase("0"))
							{
								DialogHelper.showMessage(
										context, 
										context.getResources().getString(R.string.systemmessage), 
										context.getResources().getString(R.string.server_unreachable), 1, 0, false, "");
							}else if(resp.equalsIgnoreCase("1"))
							{
								DialogHelper.showMessage(
										context, 
										context.getResources().getString(R.string.systemmessage), 
										context.getResources().getString(R.string.invalid_request), 1, 0, false, "");
							}else if(resp.equalsIgnoreCase("2")){
								DialogHelper.showMessage(
										context, 
										context.getResources().getString(R.string.systemmessage), 
										context.getResources().getString(R.string.content_not_found), 1, 0, false, "");
							}

						}else if(jObj.has("content_json")){

							JSONObject dataJsonAsObj = jObj.getJSONObject("content_json");


							// The parsed item is kept in the field so the card handlers and
							// onCardClicked can reach it after showContent returns.
							dataItem =	client.parseDataVO(
									AppController.getInstance().getMapData().getMap(), 
									dataJsonAsObj, 
									dataJsonAsObj.optString("cid"), 
									false, 
									true, 
									false,
									"", "Push_Notification_Content_Showing");


							// app notifications open the micro app instead of showing a card
							if(dataItem.getTextSubtype().equalsIgnoreCase("app_noti"))
							{
								// A micro-app notification with an empty app id only shows a
								// toast, and this screen stays open with no card.
								if(dataItem.getAppId().equals(""))
								{
									Toast.makeText(context, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
								}
								else
								{
									// The launching intent is handed to openMicroApp, and this
									// screen then finishes so back does not return to an empty
									// card screen.
									Utils.openMicroApp(context, ActionButtonWebview.class, dataItem.getAppId(), dataItem.getNotiId(), getIntent());
									NotificationActivity.this.finish();
								}
							}
							else
							{
								showContent(NotificationActivity.this,dataItem);
							}
						}


					}catch(Exception e){

						Utils.logException(e, "", "");
					}
				}

			}catch(Exception e){
			}

		}

	}

	@Override
	public void onDestroy() 
	{		
		// Undoes the registration made in registerFinishReceiver.
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Listens for the app-wide "finish_all_activities_close_app" action through Utils' local
	 * receiver helpers, at priority 1. It is called from onResume.
	 */
	private void registerFinishReceiver()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1);
			intentFilter.addAction("finish_all_activities_close_app");			
			Utils.registerLocalReceiver(this, intentFilter, finishReceiver);				

		}
		catch(Exception e){}

	}


	//EVENT TO FINISH THIS ACTIVITY FROM ANY OTHER PART OF THE APP


	public class FinishAllReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{

			try
			{
				// Only the close-app action finishes the screen. An intent with a null action
				// throws here, and the catch ignores it.
				if(intent.getAction().equals("finish_all_activities_close_app"))
				{

					finish();
				}

			}catch(Exception e){}

		}

	}

	private void init()
	{
		typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
		cardView = findViewById(R.id.convertView);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		convertViewContainer = (RelativeLayout) findViewById(R.id.convertViewContainer);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		categoryName = (TextView) findViewById(R.id.categoryname);
		ImageThumbLayout logo = (ImageThumbLayout) findViewById(R.id.logo);
		progressView = (GifImageView) findViewById(R.id.progress);

		ImageView back = (ImageView) findViewById(R.id.back);

		// A header colour is applied only when it is non-null, non-empty and not the literal
		// "null". A "#" is prefixed, so the stored value must be the hex digits alone. Dark mode
		// overrides it with a fixed dark grey.
		if(appVO.getHeaderColor()!= null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null"))
		{
			if(Utils.isDarkMode(NotificationActivity.this))
			{
				topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
			}
			else
			{
				topBar.setBackgroundColor(Color.parseColor("#"+appVO.getHeaderColor()));
			}
		}

		// A dark header style or system dark mode switches to the white back icon and the dgray
		// title colour, so both stay readable on a dark bar.
		if(appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkMode(NotificationActivity.this))
		{
			back.setImageResource(R.drawable.app_back_icon_white);
			categoryName.setTextColor(getResources().getColor(R.color.dgray));
		}

		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		// Integer truncation of 8% of the display height; for example, 1920px gives 153.6 and then
		// 153.
		topBarHeight = (int) (disp.getHeight() * 0.08); 

		topBarSection.getLayoutParams().height = topBarHeight;
		
		// The top bar icon is loaded with a cache key derived from its own URL, so the same icon
		// URL reuses the cached image.
		new ImageLoader(NotificationActivity.this).loadImage(
				logo, 
				Utils.getCacheKey(AppController.getInstance().getApplicationData().getApplicationVO().getTopBarIcon()), 
				AppController.getInstance().getApplicationData().getApplicationVO().getTopBarIcon(), 
				0, 
				0, 
				0, 
				296, 
				false, 
				R.drawable.topbar_logo, 
				false);
		
		categoryName.setTypeface(typeface);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setOnClickListener(this);	
		// Taps on the placeholder card view route to onClick and then onCardClicked; backSection
		// routes to closeScreen.
		cardView.setOnClickListener(this);
	}

	/**
	 * Builds the card for one item in convertViewContainer. The switch inflates the layout for the
	 * item's type and fills the matching CardViewHolder fields. Shared views are then looked up
	 * and styled, ContentHelper.bindCard fills in the content, and click handlers are attached.
	 * Those handlers keep dataItem, the local database and the server in step.
	 */
	public final void addCard(DataVO item)
	{
		CardViewHolder listItem = new CardViewHolder();
		LayoutInflater inflater = LayoutInflater.from(this);
		ContentHelper cardDrawHelper = new ContentHelper(this);	
		ImageLoader imageLoader = new ImageLoader(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);		


		int leftRightPadding = Utils.dpToPx(this, 5);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The full screen width is used as the card width; it and the three insets below are
		// passed to bindCard for its layout sums.
		int mainLayoutWidth = screenWidth;
		int sectionInset = Utils.dpToPx(this, 45);
		int textInset = Utils.dpToPx(this, 35);
		int imageInset = Utils.dpToPx(this, 38);
		
		// Locale.ROOT keeps upper-casing independent of the device language, so "article" becomes
		// ARTICLE everywhere. A type with no matching constant makes valueOf throw, and
		// onPostExecute's catch logs it.
		TypeEnumaration type =  TypeEnumaration.valueOf(item.getType().toUpperCase(Locale.ROOT)); 		

		// each content type inflates its own card layout into the container
		switch (type) 
		{
		case TEXT:

			// With attachToRoot true, inflate returns convertViewContainer. The findViewById calls
			// that follow therefore search the container, which now holds the new card.
			cardView = inflater.inflate(R.layout.listlayout_text_new, convertViewContainer,true);
			listItem.adminMessage = (TextView) cardView.findViewById(R.id.adminMessage);
			break;

		// S and FORM both use the survey layout and bind the same views.
		case S:
			
			cardView = inflater.inflate(R.layout.listlayout_survey_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle= (TextView) cardView.findViewById(R.id.thumbTitle);
			listItem.notiAppIcon = (ImageView)
					cardView.findViewById(R.id.notiAppIcon);	
			listItem.topVertical = (ImageView)
					cardView.findViewById(R.id.topVertical);
			listItem.middleVertical = (ImageView)
					cardView.findViewById(R.id.middleVertical);
			listItem.bottomVertical = (ImageView)
					cardView.findViewById(R.id.bottomVertical);
			listItem.separatorLine = (RelativeLayout)
					cardView.findViewById(R.id.seperatorLine);
			break;

			
		case FORM:
			
			
			cardView = inflater.inflate(R.layout.listlayout_survey_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle= (TextView) cardView.findViewById(R.id.thumbTitle);
			listItem.notiAppIcon = (ImageView)
					cardView.findViewById(R.id.notiAppIcon);	
			listItem.topVertical = (ImageView)
					cardView.findViewById(R.id.topVertical);
			listItem.middleVertical = (ImageView)
					cardView.findViewById(R.id.middleVertical);
			listItem.bottomVertical = (ImageView)
					cardView.findViewById(R.id.bottomVertical);
			listItem.separatorLine = (RelativeLayout)
					cardView.findViewById(R.id.seperatorLine);
			break;
			
	
				
		case Q:

			cardView = inflater.inflate(R.layout.listlayout_quiz_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle= (TextView) cardView.findViewById(R.id.thumbTitle);				
			listItem.noOfQuestions = (TextView) cardView.findViewById(R.id.no_of_Questions);
			listItem.questionsText = (TextView) cardView.findViewById(R.id.questionsText);

			break;

			
		// Four types share the web-article layout. Only this case fills imageLayout,
		// textLinkSection, minsReadSection and the thumbnail fields that the no-thumbnail block at
		// the end relies on.
		case NOTIFICATION:
		case N:
		case EMBED:
		case ARTICLE:

			cardView = inflater.inflate(R.layout.listlayout_webarticle_new_new, convertViewContainer,true);
			listItem.imageLayout = (RelativeLayout) cardView
			.findViewById(R.id.imagelayout);		
			listItem.textLinkSection = (RelativeLayout) 
			cardView.findViewById(R.id.textLinkSection);
			listItem.minsReadSection = (RelativeLayout)
			cardView.findViewById(R.id.minsReadSection);
			listItem.overlayListImage =cardView.findViewById(R.id.overlay_list_image);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.minsReadOverlay = (TextView) 
			cardView.findViewById(R.id.minsReadOverlay);
			listItem.adminMessage= (TextView) cardView.findViewById(R.id.adminMessage);
			listItem.imageIcon = (ImageThumbLayout) cardView.findViewById(R.id.imageicon);
			listItem.thumbTitle= (TextView) cardView.findViewById(R.id.thumbTitle);			
			listItem.thumbLink= (TextView) cardView.findViewById(R.id.thumbLink);
			listItem.topVertical = (ImageView) cardView.findViewById(R.id.topVertical);			
			listItem.middleVertical = (ImageView) cardView.findViewById(R.id.middleVertical);
			listItem.bottomVertical = (ImageView) cardView.findViewById(R.id.bottomVertical);
			listItem.thumbImageSection= (RelativeLayout) cardView.findViewById(R.id.thumbImageSection);

			// The holder is kept as the view's tag only for the article-family layout.
			cardView.setTag(listItem);


			break;

		case PDF:
			cardView = inflater.inflate(R.layout.listlayout_pdf_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle = (TextView) cardView.findViewById(R.id.thumbTitle);	

			break;

			
		case IG:
			
			cardView = inflater.inflate(R.layout.listlayout_imagegallery_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle = (TextView) cardView.findViewById(R.id.thumbTitle);	
			listItem.imageLayout= (RelativeLayout) cardView.findViewById(R.id.imagelayout);
			listItem.imageIcon = (ImageThumbLayout) cardView.findViewById(R.id.imageicon);
			listItem.imageGallerySection = (FrameLayout) cardView.findViewById(R.id.imageGallerySection);
			break;

			
			

		case AUDIO:
			
			// Audio and video cards bind the same playback controls, but video looks up its play
			// button under a different id and adds an image and a full-screen button.
			cardView = inflater.inflate(R.layout.listlayout_audio_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle = (TextView) cardView.findViewById(R.id.thumbTitle);	
			listItem.playButtonSection = (RelativeLayout) cardView.findViewById(R.id.playButtonSection);	
			listItem.seekbarSection = (RelativeLayout) cardView.findViewById(R.id.seekbarSection);
			listItem.buffering=(TextView) cardView.findViewById(R.id.buffering);	
			listItem.progressText=(TextView) cardView.findViewById(R.id.progressText);	
			listItem.duration=(TextView) cardView.findViewById(R.id.duration);	
			listItem.playButton = (ImageView) cardView.findViewById(R.id.btnPlayAudio);
			listItem.progressBar = (ProgressBar) cardView.findViewById(R.id.progressbar);
			listItem.seekBar = (SeekBar) cardView.findViewById(R.id.seekbar);	

			listItem.playButtonSection.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {



				}
			});


			break;

			
		case V:

			cardView = inflater.inflate(R.layout.listlayout_video_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle = (TextView) cardView.findViewById(R.id.thumbTitle);	
			listItem.playButtonSection = (RelativeLayout) cardView.findViewById(R.id.playButtonSection);	
			listItem.seekbarSection = (RelativeLayout) cardView.findViewById(R.id.seekbarSection);
			listItem.buffering=(TextView) cardView.findViewById(R.id.buffering);	
			listItem.progressText=(TextView) cardView.findViewById(R.id.progressText);	
			listItem.duration=(TextView) cardView.findViewById(R.id.duration);	
			listItem.playButton = (ImageView) cardView.findViewById(R.id.play);
			listItem.progressBar = (ProgressBar) cardView.findViewById(R.id.progressbar);
			listItem.seekBar = (SeekBar) cardView.findViewById(R.id.seekbar);
			listItem.imageLayout= (RelativeLayout) cardView.findViewById(R.id.imagelayout);
			listItem.imageIcon = (ImageThumbLayout) cardView.findViewById(R.id.imageicon);
			listItem.fullScreenButton = (ImageView) cardView.findViewById(R.id.btnFullScreen);
			listItem.thumbImageSection= (RelativeLayout) cardView.findViewById(R.id.thumbImageSection);


			listItem.playButtonSection.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {



				}
			});


			break;

		case P:

			cardView = inflater.inflate(R.layout.listlayout_presentation_new, convertViewContainer,true);
			listItem.minsAgo = (TextView) cardView.findViewById(R.id.minsAgo);
			listItem.thumbTitle = (TextView) cardView.findViewById(R.id.thumbTitle);	
			listItem.slide1Title = (TextView) cardView.findViewById(R.id.listSlide1_Title);	
			listItem.slide2Title = (TextView) cardView.findViewById(R.id.listSlide2_Title);	
			break;

			

		// Types without a case still inflate the article layout so the shared lookups below find
		// their views, but the card is hidden.
		default:
			cardView = inflater.inflate(R.layout.listlayout_webarticle_new_new, convertViewContainer,true);
			cardView.setVisibility(View.GONE);
			break;


		}


		// These views exist in every card layout, so they are looked up once after the
		// type-specific part.
		listItem.headerSection = (RelativeLayout)cardView.findViewById(R.id.headerSection);
		listItem.listEndIndicator = (ImageView) cardView.findViewById(R.id.listEndIndicator);
		listItem.readUnreadOverlay = (ImageView)cardView.findViewById(R.id.read_unread_overlay);
		listItem.deleteCardSection = (RelativeLayout) cardView.findViewById(R.id.deleteCardSecton);
		listItem.hoursAgo = (TextView) cardView.findViewById(R.id.hoursAgo);
		listItem.recommendUserLayout = (RelativeLayout) cardView.findViewById(R.id.recommendUserLayout);

		// When community features are on, notification items hide the time and delete sections.
		// Other items show their modify date as relative time, or hide the time when the date is
		// empty. When community features are off, both are always hidden.
		if(AppController.getInstance().isCommunityEnabled())
		{

			if(item.isNotification()){
				listItem.hoursAgo.setVisibility(View.GONE);
				listItem.deleteCardSection.setVisibility(View.GONE);
			}

			listItem.commentByUserLayout =(RelativeLayout) cardView.findViewById(R.id.commentByLayoutUser);
			listItem.containerLayout =(RelativeLayout) cardView.findViewById(R.id.containerLayout);
			listItem.userImageSection1 =(RelativeLayout) cardView.findViewById(R.id.userImageSection1);
			listItem.userImageSection2 =(RelativeLayout) cardView.findViewById(R.id.userImageSection2);
			listItem.commentByUserImageSection =(RelativeLayout) cardView.findViewById(R.id.commentByUserImageSection);
			listItem.recommendSeparator = cardView.findViewById(R.id.recommendSeperator);

			listItem.userImage1 = (ImageThumbLayout) cardView.findViewById(R.id.userImage1);
			listItem.userImage2= (ImageThumbLayout) cardView.findViewById(R.id.userImage2);
			listItem.commentByUserImage = (ImageThumbLayout) cardView.findViewById(R.id.commentByUserImage);

			listItem.recommendUserPlusCount = (TextView) cardView.findViewById(R.id.recommend_user_plus_count);
			listItem.recommendImage = (ImageView) cardView.findViewById(R.id.imgRecommend);
			listItem.commentText = (TextView) cardView.findViewById(R.id.txtComment);
			
			if( !item.getModify_date().equals("")) {				
				listItem.hoursAgo.setText(Utils.getTimeAgo(this,item.getModify_date()));				
			}else{
				listItem.hoursAgo.setVisibility(View.GONE);
			}
		}else{
			listItem.deleteCardSection.setVisibility(View.GONE);
			listItem.hoursAgo.setVisibility(View.GONE);
		}

		

		

		listItem.likesCommentSection = (RelativeLayout) cardView.findViewById(R.id.likesCommentSection);
		listItem.commentsText = (TextView)cardView.findViewById(R.id.commentsText);
		listItem.likesText = (TextView)cardView.findViewById(R.id.LikesText);

		listItem.bottomLinearLayout = (LinearLayout) cardView.findViewById(R.id.bottomLinearLayout);

		listItem.commentSection = (RelativeLayout) cardView.findViewById(R.id.commentSection);
		listItem.likeSection = (RelativeLayout) cardView.findViewById(R.id.likeSection);
		listItem.bookmarkButton = (ImageView) cardView.findViewById(R.id.btnBookmark);
		listItem.likeButton = (ImageView) cardView.findViewById(R.id.btnLike);

		listItem.bookmarkSection = (RelativeLayout) cardView.findViewById(R.id.bookmarkSection);
		listItem.recommendSection = (RelativeLayout) cardView.findViewById(R.id.recommendSection);		


		listItem.newBottomBarLayout = (RelativeLayout) cardView.findViewById(R.id.newBottomBarLayout);
		listItem.separator = cardView.findViewById(R.id.seperator);

		listItem.commentSection.setBackgroundResource(R.drawable.button_pressed);
		listItem.recommendSection.setBackgroundResource(R.drawable.button_pressed);
		listItem.likeSection.setBackgroundResource(R.drawable.button_pressed);
		listItem.bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
		listItem.likesCommentSection.setBackgroundResource(R.drawable.button_pressed);
		listItem.deleteCardSection.setBackgroundResource(R.drawable.button_pressed);


		// The text font comes from ListActivity's static typeface, not the one loaded in init.
		listItem.commentsText.setTypeface(ListActivity.listTypeface);
		listItem.likesText.setTypeface(ListActivity.listTypeface);
		listItem.hoursAgo.setTypeface(ListActivity.listTypeface);
		listItem.listEndIndicator.setVisibility(View.VISIBLE);
		
	
		// bindCard must come after every holder field is set, because it fills those views from
		// the item.
		cardDrawHelper.bindCard(cardView, item ,item.getType(),imageLoader,this,AppController.getInstance().isCommunityEnabled(),listItem,mainLayoutWidth,sectionInset,textInset,imageInset);



		// The likes/comments summary becomes INVISIBLE rather than GONE when both counts are zero
		// or less, so the bar keeps its space.
		if(item.getLikes() <= 0 && item.getComments() <= 0)
		{
			listItem.likesCommentSection.setVisibility(View.INVISIBLE);
		}
		else
		{
			listItem.likesCommentSection.setVisibility(View.VISIBLE);	
		}

		listItem.likesCommentSection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the comments screen for this card, storing the cid and dataItem in
				// AppController first. Request code 10 is used; if startActivityForResult throws,
				// a plain startActivity is used instead.
				Intent intent = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);

				uid =  DatabaseHelper.getInstance().getUid(userId);

				AppController.getInstance().setCurrentCid(item.getCid()); 
				AppController.getInstance().setCurrentData(dataItem);


				intent.putExtra("uid", uid);
				intent.putExtra("cid", AppController.getInstance().getCurrentCid());
				intent.putExtra("channel_id", channelId);
				intent.putExtra("likesCount",item.getLikes()+"");
				intent.putExtra("commentsCount",item.getComments()+"");
				intent.putExtra("listItemPosition", "-1");

				try
				{
					startActivityForResult(intent, 10);
				}
				catch(Exception e)
				{
					startActivity(intent);
				}

			}
		});



		// The initial bookmark and like icons come from the local database state for dataItem's
		// cid, not from counts on the item.
		if( DatabaseHelper.getInstance().isBookmarked(
				dataItem.getCid()))
		{
			listItem.bookmarkButton.setImageResource(R.drawable.bookmark_filled_blue);
		}
		else
		{
			listItem.bookmarkButton.setImageResource(R.drawable.list_bookmark);
		}

		if( DatabaseHelper.getInstance().isLiked(
				dataItem.getCid()))
		{
			listItem.likeButton.setImageResource(R.drawable.like_filled_red);
		}
		else
		{
			listItem.likeButton.setImageResource(R.drawable.detail_likes);
		}



		listItem.commentSection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);		

				uid =  DatabaseHelper.getInstance().getUid(userId);
				AppController.getInstance().setCurrentCid(item.getCid()); 
				AppController.getInstance().setCurrentData(dataItem);


				intent.putExtra("uid", uid);
				intent.putExtra("cid", AppController.getInstance().getCurrentCid());
				intent.putExtra("channel_id", channelId);
				intent.putExtra("likesCount",item.getLikes()+"");
				intent.putExtra("commentsCount",item.getComments()+"");
				intent.putExtra("listItemPosition", "-1");

				// Unlike the summary handler, this launch adds NEW_TASK, and adds MULTIPLE_TASK as
				// well when AppController reports that the app is not running.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(!AppController.getInstance().isAppRunning())
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				try
				{
					startActivityForResult(intent, 10);
				}
				catch(Exception e)
				{
					startActivity(intent);
				}

			}
		});



		listItem.recommendSection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the user list for this content id.
				Intent intent = new Intent(NotificationActivity.this, UserListActivity.class);
				intent.putExtra("ContentId", dataItem.getCid());
				startActivity(intent);
			}
		});



		listItem.likeSection.setOnClickListener(new OnClickListener()
		{

			// A field of the listener, so the last computed count survives between taps. Only
			// dataItem's value is read for the next toggle.
			long updatedLikes;

			@Override
			public void onClick(View v)
			{
				int likeStatus = 0;

				// The toggle direction comes from the database, not from the icon. A liked item is
				// decremented with the count floored at 0; for example, 0 likes gives -1, which is
				// clamped back to 0.
				if( DatabaseHelper.getInstance().isLiked(
						dataItem.getCid()))
				{
					listItem.likeButton.setImageResource(R.drawable.detail_likes);
					dataItem.setFav(false);
					updatedLikes = dataItem.getLikes() -1 ;
					if(updatedLikes < 0)
						updatedLikes = 0;

					dataItem.setLikes(updatedLikes);

				}
				else
				{
					likeStatus = 1;
					listItem.likeButton.setImageResource(R.drawable.like_filled_red);
					dataItem.setFav(true);
					updatedLikes = dataItem.getLikes() + 1 ;
					if(updatedLikes < 0)
						updatedLikes = 0;

					dataItem.setLikes(updatedLikes);
				}


				 // The new status and count go to the local database first and are then sent to
				 // the server as a "setLike" action with status "0" or "1".
				 DatabaseHelper.getInstance().updateLike(
						dataItem.getCid(), likeStatus,(int)dataItem.getLikes());

				Utils.sendContentAction(
						NotificationActivity.this,
						dataItem.getCid(), 
						uid, 
						channelId, "" + likeStatus, "setLike");

			}

		});

		listItem.bookmarkSection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Bookmark state is also read from the database. Each branch flips the icon,
				// dataItem and the stored flag, then sends a setBookmark request carrying the new
				// status.
				if( DatabaseHelper.getInstance().isBookmarked(
						dataItem.getCid()))
				{
					listItem.bookmarkButton.setImageResource(R.drawable.list_bookmark);		
					dataItem.setBookMarked(false);
					 DatabaseHelper.getInstance().updateBookmark(
							dataItem.getCid(), 0);	

					// The body has the form
					// {"type":"setBookmark","data":{channel_id,uid,cid,bookmark_status}}. If
					// building it throws, jsonString stays empty and is still passed to the
					// background request.
					JSONObject obj = new JSONObject();

					String jsonString = "";
					try
					{
						obj.put("type", "setBookmark");

						JSONObject dataObj = new JSONObject();
						dataObj.put("channel_id", channelId);
						dataObj.put("uid", uid);						
						dataObj.put("cid", dataItem.getCid());
						dataObj.put("bookmark_status", "0");

						obj.put("data", dataObj);

						jsonString = obj.toString();
						Utils.log("d", "request json", "=="+jsonString);
					}
					catch(Exception e)
					{
						Utils.logException(e, "buildCard", "NotificationActivity");
					}

					// Sent to Community.aspx with dataItem attached; 276 and -1 are passed as they
					// stand.
					Utils.startBackgroundRequest(
							dataItem, 
							NotificationActivity.this, 
							jsonString,
							"Community.aspx", 
							276,  
							-1 );			
				}
				else
				{
					listItem.bookmarkButton.setImageResource(R.drawable.bookmark_filled_blue);
					dataItem.setBookMarked(true);
					 DatabaseHelper.getInstance().updateBookmark(
							dataItem.getCid(), 1);	
					JSONObject obj = new JSONObject();

					String jsonString = "";
					try
					{
						obj.put("type", "setBookmark");

						JSONObject dataObj = new JSONObject();
						dataObj.put("channel_id", channelId);
						dataObj.put("uid", uid);						
						dataObj.put("cid", dataItem.getCid());
						dataObj.put("bookmark_status", "1");

						obj.put("data", dataObj);

						jsonString = obj.toString();
						Utils.log("d", "request json", "=="+jsonString);
					}
					catch(Exception e)
					{
						Utils.logException(e, "buildCard", "NotificationActivity");
					}


					Utils.startBackgroundRequest(
							dataItem, 
							NotificationActivity.this, 
							jsonString,
							"Community.aspx", 
							276, 
							-1 );					
				}
			}
		});

		listItem.deleteCardSection.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		if(AppController.getInstance().isCommunityEnabled()){
			listItem.recommendUserLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// For notification items the recommend area opens comments with a fixed
					// commentsCount of "1". Other items show the recommended-by dialog instead.
					if(item.isNotification()){
						Intent intent = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);
						uid =  DatabaseHelper.getInstance().getUid(userId);
						AppController.getInstance().setCurrentCid(item.getCid());
						AppController.getInstance().setCurrentData(dataItem);
						intent.putExtra("uid", uid);
						intent.putExtra("cid", AppController.getInstance().getCurrentCid());
						intent.putExtra("channel_id", channelId);
						intent.putExtra("likesCount",item.getLikes()+"");
						intent.putExtra("commentsCount","1");
						intent.putExtra("listItemPosition", "-1");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(!AppController.getInstance().isAppRunning())
							intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						try
						{
							startActivityForResult(intent, 10);
						}
						catch(Exception e)
						{
							startActivity(intent);
						}
					}else{
						// The list is cleared before copying, so repeated taps do not duplicate
						// entries in the dialog.
						recommendedUsers.clear();
						for(int i = 0;i<item.getRecommendedBYList().size();i++){
							recommendedUsers.add(item.getRecommendedBYList().get(i));
						}
						showResharedAuthors(dataItem.getCid(), -1);
					}

				}
			});

		}
		
		// The card is built at this point, so the loading indicator is removed.
		progressView.setVisibility(View.GONE);		

		// article-like cards without a thumbnail get a fixed header height and full-size text section
		if((item.getThumburl().equals("") || item.getThumburl().equalsIgnoreCase("NA") 
				|| item.getThumburl().equalsIgnoreCase("null")) && 
				(item.getType().equalsIgnoreCase("article") || item.getType().equalsIgnoreCase("embed") ||
						item.getType().equalsIgnoreCase("n")))
		{
			// A taller header (135dp) leaves room when the time-ago label is visible; otherwise
			// 120dp is used. The type check above matters because minsAgo, minsReadSection and
			// textLinkSection are only assigned in the article-family case.
			if(listItem.minsAgo.getVisibility()==View.VISIBLE){
				listItem.headerSection.getLayoutParams().height = Utils.dpToPx(this, 135);
			}else{
				listItem.headerSection.getLayoutParams().height = Utils.dpToPx(this, 120);
			}
			listItem.minsReadSection.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			listItem.textLinkSection.setLayoutParams(params);
		}


	}

	/**
	 * The only entry point ContentLoadTask uses to build the card; it delegates straight to
	 * addCard.
	 */
	public static void showContent(NotificationActivity activity, DataVO item)
	{	
		activity.addCard(item);

	}

	private void closeScreen()
	{
		// When opened from downloads, result code 2001 with a "data" extra is set before
		// finishing, so the caller's onActivityResult can tell it apart.
		if(fromDownloads)
		{
			Intent intent = new Intent();
			intent.putExtra("data", "Data Received");
			setResult(2001, intent); 
			finish();
		}
		else
			finish();
	}

	@Override
	public void onBackPressed() 
	{
		// closeScreen sets any result before super's back handling finishes the activity.
		closeScreen();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		

		// The id belongs to the placeholder card view wired in init.
		case R.id.convertView:
			
				onCardClicked();
			
			break;
		case R.id.backSection:
			closeScreen();
			break;
			

		default:
			break;
		}

	}


	public final void onCardClicked()
	{

		// The current cid and data are stored globally, and the content info is saved to the
		// "cidInfoPref" preferences, before the full content is opened from cardView.
		AppController.getInstance().setCurrentCid(contentId); 
		AppController.getInstance().setCurrentData(dataItem);
		Utils.saveContentInfo(
				NotificationActivity.this, 
				getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE),
				contentId,
				"", 
				-1,
				null);

		Utils.openContent(cardView, dataItem, -1, this, true);


	}

	/**
	 * Shows the recommended-by list in a title-less dialog sized from the display.
	 * RecommendedAdapter reads recommendedUsers, which the caller fills first.
	 */
	public void showResharedAuthors(final String cid, int position)
	{
		try
		{
			final Dialog dialog = new Dialog(this); 
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.setContentView(R.layout.reshared_author_list_dialog);
			

			ListView listview = (ListView) dialog.findViewById(R.id.rald_listview);
			RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.rald_close_section_lay);
			RelativeLayout topBarRelativeLayout = (RelativeLayout) dialog.findViewById(R.id.rald_topbar_Layout);
			TextView header = (TextView)dialog.findViewById(R.id.title);



			header.setText(getResources().getString(R.string.Title_Recommended_by));
			header.setTypeface(typeface);

			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());

			// The dialog takes 93% of the width and 65% of the height. For example, 1080x1920
			// gives 1004x1248 after truncation.
			lp.width = (int)(width-(width*0.07));
			lp.height = (int)(height-(height*0.35));
			dialog.getWindow().setAttributes(lp);

			// The dialog's top bar is 8% of the screen height, and the close button is made as
			// wide as it is tall, so it is square.
			topBarRelativeLayout.getLayoutParams().height = (int) (height * 0.08);
			int buttonWidth = (int) (height * 0.08);
			close.getLayoutParams().width  = buttonWidth;

			listview.setAdapter(new RecommendedAdapter());

			close.setBackgroundResource(R.drawable.button_pressed);

			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		catch(Exception e)
		{
			Utils.logException(e, "createResharedAuthorListDialog", "NotificationActivity");
		}

	}

	@Override
	public void onPause() {
		// Utils records the pause before the framework call, so it can later compare it against
		// the resume.
		Utils.onActivityPause(this);
		super.onPause();
	};

	@Override
	public void onResume() {
		Utils.onActivityResume();
		// The prefs are fetched on every resume, before checkAppResume reads them.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref",
				Context.MODE_PRIVATE);
		Utils.checkAppResume(NotificationActivity.this, pauseResumePrefs);
		// The finish receiver is registered on every resume and unregistered only in onDestroy.
		registerFinishReceiver();
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

}
