/*
 * Runs the Twitter OAuth sign-in through twitter4j in two stages, keeping all state in static
 * fields. loginToTwitter builds a client from the consumer credentials, fetches a request token
 * off the UI thread and opens the authentication URL in a browser. When the browser redirects
 * back, checkTwitterCallback exchanges the verifier for an access token and looks up the user. It
 * then pushes that identity into StartActivityController and asks it to log in on the server.
 * setActivity and setMainController must be called before either stage, because the tasks call
 * back through those fields, and mTwitterData must survive from the first stage to the second.
 */
package com.zenvatec.lockapp.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenvatec.lockapp.tasks.TwitterAuthAsyncTask;
import com.zenvatec.lockapp.tasks.TwitterCallbackAsyncTask;
import com.zenvatec.lockapp.ui.StartActivity;
import com.zenvatec.lockapp.user.TwitterUser;
import com.zenvatec.lockapp.utils.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLoginController {
	private static StartActivity mActivity;
	private static StartActivityController mMainController;

	private static boolean mIsBackFromTwitter = false;
	/**
	 * Created anew by each loginToTwitter call. checkTwitterCallback reads its client and request
	 * token, so it depends on an earlier loginToTwitter in the same process.
	 */
	private static TwitterData mTwitterData;
	private static class TwitterData {
		Twitter twitter;
		RequestToken requestToken;
		Uri uri;
	}
	
	private static TwitterAuthAsyncTask mTwitterAuthAsyncTask;
	private static TwitterCallbackAsyncTask mTwitterCallbackAsyncTask;

	public static void loginToTwitter() {
		// Set before any network work so the activity can tell on return that a Twitter round trip
		// is pending.
		mIsBackFromTwitter = true;
		
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TwitterUser.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TwitterUser.TWITTER_CONSUMER_SECRET);
		Configuration configuration = builder.build();
		
		TwitterFactory factory = new TwitterFactory(configuration);
		mTwitterData = new TwitterData();
		mTwitterData.twitter = factory.getInstance();

		mTwitterAuthAsyncTask = new TwitterAuthAsyncTask() {
			@Override
			protected RequestToken doInBackground(Twitter... params) {
				RequestToken toReturn = null;
				
				try {
					// The request token is registered with the app's callback scheme. On a
					// TwitterException the task returns null, and onPostExecute then opens no
					// browser and shows no message.
					toReturn = mTwitterData.twitter.getOAuthRequestToken("oauth://zenvatecTwitter");
				} catch (TwitterException e) {
					e.printStackTrace(); 
				}
				
				return toReturn;
			}
			
			@Override
			protected void onPostExecute(RequestToken result) {
				super.onPostExecute(result);

				if(result != null){
					mTwitterData.requestToken = result;
					// The token must be stored before the browser opens, because the later
					// access-token exchange needs it. The redirect back to the callback scheme
					// arrives as the intent that checkTwitterCallback handles.
					mActivity.startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse(result.getAuthenticationURL())));
				}
			}
		};
		mTwitterAuthAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, mTwitterData.twitter);
	}
	
	/**
	 * Only intents whose data starts with the callback scheme start the exchange and return true;
	 * any other intent returns false. The back-from-Twitter flag is reset in both cases.
	 */
	public static boolean checkTwitterCallback(Intent intent){
		Uri uri = intent.getData();
		boolean calling = false;
		if (uri != null
				&& uri.toString().startsWith("oauth://zenvatecTwitter")) {

			mTwitterData.uri = uri;
			mTwitterCallbackAsyncTask = new TwitterCallbackAsyncTask() {
				
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean toReturn = false;
					
					// The verifier comes from the redirect's oauth_verifier query parameter.
					// Together with the stored request token it yields the access token, whose
					// user id is used to fetch the profile.
					String oauthVerifier = mTwitterData.uri
							.getQueryParameter("oauth_verifier");
					AccessToken oauthAccessToken = null;
					
					try {
						oauthAccessToken = mTwitterData.twitter
								.getOAuthAccessToken(mTwitterData.requestToken, oauthVerifier);
						
						long userId = oauthAccessToken.getUserId();
						User user = mTwitterData.twitter.showUser(userId);
						String id = String.valueOf(userId);
						
						// Runs on the background thread. The numeric user id becomes the string
						// id, and the password is derived as Utils.encryptedString of that id.
						mMainController.setTwitterUserData(id, 
								user.getName(), 
								Utils.encryptedString(id), 
								user.getBiggerProfileImageURL());
						toReturn = true;
					} catch (TwitterException e) {
						e.printStackTrace();
						toReturn = false;
					}
					
					return toReturn;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
					// The server login starts only after a successful exchange; a failure ends
					// silently.
					if(result){
						mMainController.doTwitterLoginOnServer();
					}
				}
			};
			mTwitterCallbackAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			calling = true;
		}
		mIsBackFromTwitter = false;
		
		return calling;
	}

	public static void setActivity(StartActivity activity) {
		mActivity = activity;
	}

	public static void setMainController(StartActivityController controller) {
		mMainController = controller;
	}
	
	public static boolean isBackFromTwitter(){
		return mIsBackFromTwitter;
	}
}
