/*
 * Runs AppData requests off the caller's thread and reports each outcome to a Handler the caller
 * supplies. Every method except getPlaceDetails starts a new Thread and passes the caller's
 * response object to an AppData method. That thread then reads mSuccess and other fields of the
 * response and sends a message code, 0 for success and 1 for failure in most methods. Toasts are
 * posted through runOnUiThread after casting context to Activity, so context must be an Activity
 * on those paths. The only shared state read here is AppData.mFilters, in pushAndGetAllFromCloud.
 */
package com.sytedor.fridaybase.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.imagesync.SyncImage;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.ContactsResponse;
import com.sytedor.fridaybase.response.DeleteUserResponse;
import com.sytedor.fridaybase.response.DetailedResponse;
import com.sytedor.fridaybase.response.DigestResponse;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.response.MenuResponse;
import com.sytedor.fridaybase.response.PlaceResponse;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TagResponse;
import com.sytedor.fridaybase.response.TimelineResponse;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.synctocloud.SyncToCloud;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.DigestEvents;
import com.sytedor.fridaybase.utils.NetworkUtils;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UiController {

	/**
	 * Sends 4 when the account exists on the server and the call succeeded as a sign-up, 5 when it
	 * exists and succeeded otherwise, 7 when it succeeded for a user not yet on the server, and 1
	 * in every other case. The 4 check must stay before the 5 check, because any case that matches
	 * 4 also matches 5.
	 */
	public static void signIn(final Context context,
			final SignupResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.signUp(context, response);
				if (response.mIsUserExistInServer && response.mSuccess
						&& response.mIsSignUp)
					handler.sendEmptyMessage(4);
				else if (response.mIsUserExistInServer && response.mSuccess)
					handler.sendEmptyMessage(5);
				else if (response.mSuccess && !response.mIsUserExistInServer)
					handler.sendEmptyMessage(7);
				else {
					// The toast depends on mShowToast, but message 1 is sent either way.
					if (response.mShowToast)
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context,
										response.getMessage(context),
										Toast.LENGTH_LONG).show();
							}
						});
					handler.sendEmptyMessage(1);
				}
			}
		};
		t.start();
	}

	/**
	 * Codes are 0 on success, 2 for custom code 212, 3 for 213 and 1 otherwise. Any exception
	 * thrown while fetching or dispatching also ends in message 1, so the caller still gets a
	 * callback.
	 */
	public static void getFromCloud(final Context context,
			final TimelineResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				try {
					AppData.getAllFromCloud(context, response);
					if (response.mSuccess)
						handler.sendEmptyMessage(0);
					else if (response.mCustomCode == 212)
						handler.sendEmptyMessage(2);
					else if (response.mCustomCode == 213) {
						if (response.mShowToast)
							((Activity) context)
									.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													context,
													response.getMessage(context),
													Toast.LENGTH_LONG).show();
										}
									});
						handler.sendEmptyMessage(3);
					} else {
						if (response.mShowToast)
							((Activity) context)
									.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													context,
													response.getMessage(context),
													Toast.LENGTH_LONG).show();
										}
									});
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		};
		t.start();
	}

	/**
	 * Pushes pending local changes and then refreshes the timeline from the cloud, both on one
	 * background thread. When no network is available the thread ends without sending any message,
	 * so the caller gets no callback in that case.
	 */
	public static void pushAndGetAllFromCloud(final Context context,
			final Handler mHandler) {
		Thread t = new Thread() {
			public void run() {
				if (NetworkUtils.isNetworkAvilable(context)) {
					// A differing stored UUID or an already active sync skips only the push; the
					// fetch below still runs.
					if (AppUtils.isUUIDSame(context)
							&& !StartSync.isSyncActive(context)) {
						LastTimetampResponse lastTsResponse = new LastTimetampResponse();
						AppData.getLastSyncTimeStamps(context, lastTsResponse);
						// A missing or empty set of last-sync timestamps means there is nothing to
						// push.
						if (lastTsResponse.mLastSyncValues != null
								&& lastTsResponse.mLastSyncValues.size() != 0) {
							if (context != null) {
								SyncToCloud sc = new SyncToCloud(context);
								sc.removeSyncData(lastTsResponse.mLastSyncValues);
								// Image sync runs only when the query on content URI 111 returns
								// at least one row; the cursor is read only for its count.
								Cursor cursor = context.getContentResolver()
										.query(((BaseApplication) context
												.getApplicationContext())
												.getContentUri(111),
												new String[] { "timestamp" },
												null, null, null);
								if (cursor != null && cursor.getCount() != 0) {
									SyncImage syncImage = new SyncImage();
									try {
										syncImage.startSync(context, true);
									} catch (ParserConfigurationException e) {
										e.printStackTrace();
									} catch (SAXException e) {
										e.printStackTrace();
									}
								}
								if (cursor != null && context != null) {
									cursor.close();
								}
								// The push result is checked only on failure, and it never changes
								// which message is sent later.
								PushResponse response = new PushResponse();
								sc.startSync(lastTsResponse.mLastSyncValues,
										response);
								if (response != null && !response.mSuccess
										&& context != null) {
									response.getMessage(context);
								}
							}
						}
					}
					// The fetch uses the newest filter, the last entry of AppData.mFilters, or
					// "all" when the list is empty. For example, with filters [a, b], the value of
					// b and its voice flag are sent.
					final TimelineResponse response = new TimelineResponse();
					String filter = "all";
					boolean isVoice = false;
					if (AppData.mFilters.size() == 0)
						filter = "all";
					else {
						filter = AppData.mFilters
								.get(AppData.mFilters.size() - 1).mValue
								.toString();
						isVoice = AppData.mFilters.get(
								AppData.mFilters.size() - 1).mIsVoice;
					}

					response.mFilter = filter;
					response.mFilterCacheWrite = AppData.getActualFilter(
							filter, isVoice);
					// These flags ask for a count and a lazy-loaded cloud fetch, with no cache
					// append and no filter removal.
					response.mCountNeeded = true;
					response.mFromCloud = true;
					response.mAppendCache = false;
					response.mIsLazyLoad = true;
					response.mIsFilterRemoved = false;
					if (response.mAppendCache)
						response.mRequestTs = 9999999999999L;
					AppData.getAllFromCloud(context, response);
					// Same code mapping as getFromCloud, but exceptions are not caught on this
					// thread.
					if (response.mSuccess)
						mHandler.sendEmptyMessage(0);
					else if (response.mCustomCode == 212)
						mHandler.sendEmptyMessage(2);
					else if (response.mCustomCode == 213) {
						if (response.mShowToast)
							((Activity) context)
									.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													context,
													response.getMessage(context),
													Toast.LENGTH_LONG).show();
										}
									});
						mHandler.sendEmptyMessage(3);
					} else {
						if (response.mShowToast)
							((Activity) context)
									.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													context,
													response.getMessage(context),
													Toast.LENGTH_LONG).show();
										}
									});
						mHandler.sendEmptyMessage(1);
					}
				}
			}
		};
		t.start();
	}

	/**
	 * On failure, message 1 is sent before the toast is posted, so the handler may run before the
	 * toast appears.
	 */
	public static void getDetailed(final Context context,
			final DetailedResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getDetailedSnap(context, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else {
					handler.sendEmptyMessage(1);
					if (response.mShowToast)
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context,
										response.getMessage(context),
										Toast.LENGTH_LONG).show();
							}
						});
				}
			}
		};
		t.start();
	}

	// manage account methods
	public static void addGoogleAccount(final Context context,
			final SignupResponse response, final Handler handler) {
		// Codes 0 and 1; on failure the optional toast is posted after the message.
		Thread t = new Thread() {
			public void run() {
				AppData.addGoogleAccount(context, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else {
					handler.sendEmptyMessage(1);
					if (response.mShowToast)
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context,
										response.getMessage(context),
										Toast.LENGTH_LONG).show();
							}
						});
				}
			}
		};
		t.start();
	}

	/**
	 * On success a fixed confirmation toast is always posted before message 0. On failure the
	 * server's message is toasted only when mShowToast is set.
	 */
	public static void deleteThirdPartyAccount(final Context context,
			final DeleteUserResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.deleteThirdPartyAccount(context, response);
				if (response.mSuccess) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context,
									context.getString(R.string.account_deleted),
									Toast.LENGTH_LONG).show();
						}
					});
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
					if (response.mShowToast)
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context,
										response.getMessage(context),
										Toast.LENGTH_LONG).show();
							}
						});
				}
			}
		};
		t.start();

	}

	/**
	 * The response message is toasted for both outcomes, before any code is sent.
	 */
	public static void changeUuid(final Context context,
			final SignupResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.checkUUID(context, response);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, response.getMessage(context),
								Toast.LENGTH_LONG).show();
					}
				});
				if (response.mSuccess) {
					// Looper.prepare gives this worker thread a Looper so that the new Handler()
					// below can be created. It may be called only once per thread, which holds
					// because each call runs on a fresh Thread.
					Looper.prepare();
					// Failures while clearing application data are only printed, and message 0 is
					// still sent afterwards.
					try {
						((BaseApplication) context.getApplicationContext())
								.clearApplicationData(context, new Handler());
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				} else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	/**
	 * Only mSuccess decides the code here; unlike getSuggestion, the digest map is not checked.
	 */
	public static void getDigest(final Context context,
			final SparseArray<DigestEvents> digest,
			final DigestResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getDigest(context, digest, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	/**
	 * Separates an empty result: 0 when the call succeeded and digest holds at least one entry, 3
	 * when it succeeded with none, 1 on failure.
	 */
	public static void getSuggestion(final Context context,
			final SparseArray<ArrayList<DigestEvents>> digest,
			final DigestResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getSuggestion(context, digest, response);
				if (response.mSuccess) {
					if (digest.size() > 0)
						handler.sendEmptyMessage(0);
					else
						handler.sendEmptyMessage(3);
				} else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	/**
	 * Plain 0/1 mapping on mSuccess with no toast, the same pattern as the account, preference,
	 * menu and contact loaders below.
	 */
	public static void writeTags(final Context context,
                                 final TagResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.writeTag(context, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	public static void getAccountsFromCloud(final Context context,
			final AccountsResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getAllAccountsFromCloud(context, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	public static void getPreferencesFromCloud(final Context context,
			final AccountsResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getPreferencesFromCloud(context, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	/**
	 * Unlike the other methods, both messages carry the response as Message.obj, so the handler
	 * can read the result from the message itself.
	 */
	public static void getTrailsLocation(final Context context,
			final LocationResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getLocationFromCloud(context, response);
				if (response.mSuccess)
					handler.sendMessage(handler.obtainMessage(0, response));
				else
					handler.sendMessage(handler
							.obtainMessage(1, response));
			}
		};
		t.start();
	}

	public static void getMenuDetailsFromDb(final Context context,
			final MenuResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getMenuDataFromDb(context, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	public static void getContactsFromDb(final Context context,
			final ContactsResponse response, final Handler handler) {
		Thread t = new Thread() {
			public void run() {
				AppData.getContactsFromDb(context, response);
				if (response.mSuccess)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	/**
	 * Runs AppData.getPlaceFromDb on the calling thread and sends 0 or 1 after it returns. Called
	 * from the main thread, it blocks that thread for the whole lookup.
	 */
	public static void getPlaceDetails(final Context context,
			final PlaceResponse response, final Handler handler) {
		AppData.getPlaceFromDb(context, response);
		if (response.mSuccess)
			handler.sendEmptyMessage(0);
		else
			handler.sendEmptyMessage(1);
	}

}
