/*
 * Sits between the app's callers and two data sources, the server API in ApiFactory and the local
 * store in CacheApi, and keeps a static stack of query filters. Every fetch or push method takes a
 * Response subclass and fills it in place; nothing is returned except by getDetailedSnap. Most of
 * them first call generateUserCredentials to put the account name and ID token on the response,
 * then read the cache, call the server or do both, and finally turn each caught exception into a
 * numeric mResponseCode with mSuccess false. The filter methods share mFilters and the list
 * position, and report every change through InterfaceNotifier.
 */
package com.sytedor.fridaybase.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.SparseArray;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.ContactsResponse;
import com.sytedor.fridaybase.response.DeleteSnapResponse;
import com.sytedor.fridaybase.response.DeleteUserResponse;
import com.sytedor.fridaybase.response.DetailedResponse;
import com.sytedor.fridaybase.response.DigestResponse;
import com.sytedor.fridaybase.response.FridaySyncCancelException;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.response.MenuResponse;
import com.sytedor.fridaybase.response.PlaceResponse;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.Response;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TagResponse;
import com.sytedor.fridaybase.response.TimelineResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.server.ApiFactory;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.synctocloud.RainSync;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.DigestEvents;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 *  This class deals with the logic of the http and cache api <br>
 *  All common function which are used for multiple cases are present in the class<br>
 *  ExtractJson holds the parsing of the Json
 *
 */
public class AppData extends ExtractJson {

    /**
     * Ordered stack of active query filters shared by every caller; the newest filter is at the
     * end. It stays null until initVariables runs, clearAllData and getActualFilter create it if
     * needed, addFilter silently does nothing while it is null, and removeFilter and
     * containBasicFilter read it without a null check.
     */
    public static ArrayList<QueryFilter> mFilters;

    /**
     * Replaces any existing list with a new empty one sized for two entries, dropping filters
     * already held.
     */
    public static void initVariables() {
        mFilters = new ArrayList<QueryFilter>(2);
    }

    /**
     * Resets all filter state in one step. Listeners are told first, with a null filter meaning
     * everything was removed, and then the list is cleared, the fetch flags go to 0 and the list
     * position goes back to 1.
     */
    public static void clearAllData() {
        // Notify listeners that all filters were removed
        InterfaceNotifier.getInstance().notifyFilterRemoved(null);
        // Lets this method run before initVariables has been called.
        if(AppData.mFilters == null) {
            initVariables();
        }
        AppData.mFilters.clear();
        // Zeroing both flags and putting the position back at 1 matches the state a first fetch
        // starts from.
        AppData.mTimelineFetchFlag = 0;
        mCountFetchFlag = 0;
        AppData.mListViewPosition = 1;
    }

    /**
     * Appends a filter and returns true, or returns false and changes nothing. A filter is refused
     * when an equal one, by QueryFilter.equals, is already present, or when containBasicFilter
     * reports that one of the same type is active. The type is cast to Integer, so a null type
     * fails with a NullPointerException.
     */
    public static boolean addFilter(QueryFilter filter) {
        boolean result = false;
        if (AppData.mFilters != null) {
            // containBasicFilter may remove the last filter as a side effect (type 4), so the list
            // can shrink before the add below.
            if (!AppData.mFilters.contains(filter)
                    && !containBasicFilter((Integer) filter.mType)) {
                // Reset the list position
                mListViewPosition = 1;
                // Any accepted change moves the list back to position 1 before listeners hear
                // about the new filter.
                AppData.mFilters.add(filter);
                InterfaceNotifier.getInstance().notifyFilterChanged(filter);
                result = true;
            }
        }
        return result;
    }

    /**
     * To remove the Last Filter And Notify the change
     * @return true only if there is a filter to delete
     */
    public static boolean removeFilter() {
        boolean issucess = false;
        // Throws if initVariables was never called, because mFilters is read here without a null
        // check.
        if(AppData.mFilters.size()!= 0) {
            // Get the Removed Filter
            QueryFilter removedFilter = new QueryFilter(AppData.mFilters.get(AppData.mFilters.size() - 1));
            // A new QueryFilter is built from the last entry before that entry is removed, so the
            // object handed to listeners no longer depends on the list.
            AppData.mFilters.remove(AppData.mFilters.size() - 1);
            issucess = true;
            mListViewPosition = 1;
            InterfaceNotifier.getInstance().notifyFilterRemoved(removedFilter);
        }
        return issucess;
    }

    /**
     * Builds a key by joining each active filter's mValue in stack order and then appending the
     * given text. For example, filters with values "a" and "b" plus filter "x" give "abx", and
     * with voiceSearch true they give "abxtrue".
     */
    public static String getActualFilter(String filter, boolean voiceSearch) {
        if(AppData.mFilters == null) {
            initVariables();
        }
        StringBuilder temp = new StringBuilder();
        // An empty filter list leaves only the appended text, so the result is "x" or "xtrue".
        for (int i = 0; i < mFilters.size(); i++) {
            temp.append(mFilters.get(i).mValue);
        }
        // The boolean is joined to the string, which adds the literal text "true" only when
        // voiceSearch is set.
        temp.append(voiceSearch == true ? filter + voiceSearch : filter);
        return temp.toString();
    }

    /**
     * Decides whether a filter of this type may be added; true blocks the add. Type 5 never
     * blocks. Type 4 replaces an existing type-4 filter only when that filter is the newest. Any
     * other match by type blocks.
     */
    public static boolean containBasicFilter(int type) {
        boolean found = false;
        // Type 5 filters may be stacked any number of times, so the list is not scanned for them.
        if (type == 5) {
            found = false;
        } else {
            for (int i = 0; i < AppData.mFilters.size(); i++) {
                // With filters [type 2, type 4], adding type 4 checks index 0 (type 2, no match)
                // and then index 1, which is type 4 and the last entry. That entry is popped and
                // false is returned, so addFilter puts the new type-4 filter in its place. If the
                // type-4 filter were not last, the else branch would match it and block the add.
                if ((type == 4)
                        && ((Integer) mFilters.get(i).mType).intValue() == 4 && (i + 1 == AppData.mFilters.size())) {
                    // The loop stops right after this because removeFilter shrinks the list being
                    // indexed, and it also sends a filter-removed notice before addFilter sends
                    // its own.
                    removeFilter();
                    found = false;
                    break;
                } else if (((Integer) mFilters.get(i).mType).intValue() == type) {
                    // Only the first filter whose type matches is checked.
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Puts credentials on the response for the server call. The device's primary email is used
     * when the application has one; otherwise the existing mUserName is kept. The context's
     * application must be a BaseApplication or the cast throws. Auth and IO exceptions go to the
     * caller, whose catch blocks turn them into response codes.
     */
    private static void generateUserCredentials(Context context, Response response)
            throws IllegalArgumentException, IOException,
            UserRecoverableAuthException, GoogleAuthException {
        // getPrimaryEmail is called twice, once for the null check and once for the value.
        response.mUserName = ((BaseApplication) context.getApplicationContext())
                .getPrimaryEmail() != null ? ((BaseApplication) context
                .getApplicationContext()).getPrimaryEmail() : response.mUserName;
        // The token is fetched for whichever user name was chosen above.
        response.mToken = AppUtils.getIdToken(context, response.mUserName);
    }

    /**
     * Loads trail locations for one request, from the cache when it can and otherwise from the
     * server. Results are written to the cache only for past dates. All outcomes are reported
     * through response.mSuccess and response.mResponseCode; nothing is thrown.
     */
    public static void getLocationFromCloud(Context context, LocationResponse response) {
        try {
            // A future date gets code 213 at once, with no cache read and no network call.
            if (response.isFutureDate()) {
                response.mSuccess = false;
                response.mResponseCode = 213;
            } else {
                // The cache is skipped when the caller asks for cloud data. mFoundInCache records
                // whether the cache lookup succeeded, even if its result turns out to be empty.
                if (!response.mFromCloud) {
                    CacheApi.getTrailsCacheIfAvailable(context, response);
                    response.mFoundInCache = response.mSuccess;
                }
                // Fetch from the cloud when the cache gave no usable result
                if (!response.mSuccess || response.mResult == null
                        || response.mResult.length() == 0) {
                    // Credentials are only needed, and only fetched, on the way to the server, so
                    // a cache hit needs no token.
                    generateUserCredentials(context, response);
                    ApiFactory.getLocation(context, response);
                    // A result is cached only when it is non-empty and is for neither today nor a
                    // future date, so this method never stores today's trails and a later call for
                    // today goes back to the server.
                    if (response.mSuccess && response.mResult != null
                            && response.mResult.length() != 0 && !response.isTodaysRequest()
                            && !response.isFutureDate()) {
                        CacheApi.writeTrailCache(context, response);
                    }
                }
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so it must be caught first to get 1000
            // instead of 1001. For the same reason UserRecoverableAuthException is caught before
            // GoogleAuthException.
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            // A server error code already on the response is kept; only a plain 200 is replaced by
            // the parse-failure code 1003.
            if(response.mResponseCode == 200){
                response.mResponseCode = 1003;
            }
            response.mSuccess = false;
        } catch (IllegalArgumentException e) {
            // In this method a bad argument maps to 400, while most other methods in this class
            // use 401.
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (UserRecoverableAuthException e) {
            // A recoverable auth failure is only printed, so mSuccess and mResponseCode keep
            // whatever values they had.
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Timeline loading in two passes that share one response object. With mFromCloud false it
     * reads the cache and notifies the timeline listener. On a cache hit it starts a thread that
     * sets mFromCloud and calls this method again, and that second pass calls the server and
     * updates the cache. On a cache miss the server is called at once. Because the thread writes
     * to the same response later, callers can see its fields change after this method returns.
     */
    @SuppressWarnings("deprecation")
    protected static void getAllFromCloud(final Context context, final TimelineResponse response) {
        /** Analytics timing for the get-all fetch; label is "true" when the data was fetched from the cloud */
        long tempts = System.currentTimeMillis();
        // The analytics label stays "false" unless this pass went to the server. The background
        // pass records its own timing entry.
        String templabel = "false";
        try {
            // Credentials are fetched before the cache read, so a failing token request ends the
            // pass before any cached data is used.
            generateUserCredentials(context, response);
            // Read the timeline from the cache first
            CacheApi.getCacheTimeline(context, response.mFilterCacheWrite, response);
            /** Notifying The mHolderTimeLineNotifier Which posted the request*/
            if (!response.mFromCloud && response.mSuccess) {
                // Only the first, cache-backed pass notifies, so the background refresh does not
                // send a second event from this line.
                InterfaceNotifier.getInstance().notifyTimeLineNotifier(10, 0);
            }
            // Cache hit: refresh from the cloud in the background, otherwise fetch from the cloud now
            if (response.mSuccess && !response.mFromCloud || response.mIsFilterRemoved) {
                // The condition reads as (cache hit and not from cloud) or filter removed. When
                // mIsFilterRemoved is set, the cached result is all the caller gets: no background
                // thread starts and no server call is made.
                if (!response.mIsFilterRemoved) {
                    // The thread is not kept or joined; it runs the cloud pass on its own and
                    // writes into the same response object.
                    Thread t = new Thread() {
                        public void run() {
                            // Setting the flag before the recursive call makes the condition above
                            // false in the second pass, which sends it to the server branch. That
                            // pass also reads the cache once more before the network call.
                            response.mFromCloud = true;
                            getAllFromCloud(context, response);
                        }
                    };
                    t.start();
                }
            } else {
                    // Reached on a cache miss in the first pass, or always in the background pass
                    // unless mIsFilterRemoved is set.
                    ApiFactory.getTimeline(context, response);
                /** Write the cloud result to the cache */
                if (response.mSuccess && response.mResult != null) {
                    CacheApi.writeTimelineCache(context, response);
                }
                // Set after the server call whether or not it succeeded, so the timing entry is
                // labelled "true" for every attempt that reached the server.
                templabel = "true";
            }
        } catch (final SQLiteDiskIOException e) {
            // SQLiteDiskIOException is unchecked; a disk failure while reading or writing the
            // cache gets the same code 1003 as a JSON parse failure.
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            // An invalid argument, for example from the token request, maps to 401 here.
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (final JSONException e) {
            e.printStackTrace();
            response.mResponseCode = 1003;
            response.mSuccess = false;
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so the elapsed time covers the whole pass.
            // The tracker's context is set before getTracker is used.
            EasyTracker.getInstance().setContext(context);
            EasyTracker
                    .getTracker()
                    .trackTiming(BaseConstants.AnalyticsBaseConstants.CAT_DATA_FETCH,
                            System.currentTimeMillis() - tempts,
                            BaseConstants.AnalyticsBaseConstants.NAME_GET_ALL_CLOUD,
                            templabel);
        }
    }

    /**
     * Registers the current account with the server. Signup details are cached only when the call
     * succeeds, a result came back and the server reports that the user exists.
     */
    protected static void signUp(Context context, SignupResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.signUp(context, response);
            // All three conditions must hold, so a successful call with no result or no existing
            // user leaves the cache untouched.
            if (response.mSuccess && response.mResult != null && response.mIsUserExistInServer) {
                CacheApi.writeSignupDetails(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Same flow as signUp, but through the add-account endpoint and the Google-account cache
     * writer, with the same three conditions gating the cache write.
     */
    protected static void addGoogleAccount(Context context, SignupResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.addGoogleAccount(context, response);
            if (response.mSuccess && response.mResult != null && response.mIsUserExistInServer) {
                CacheApi.writeGoogleAccount(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Uploads local changes. RainSync builds the sync payload from the given per-item timestamps,
     * the payload's text form is compressed into mDataInBytes, and the server call then sends that
     * data together with the timestamps. Nothing is written to the cache here.
     */
    public static void pushToCloud(Context context, HashMap<String, Long> timeStamps,
                                   PushResponse response) {
        try {
            generateUserCredentials(context, response);
            // The payload is built after credentials are obtained, so a token failure stops the
            // upload before any local data is gathered.
            RainSync sync = new RainSync(context, timeStamps);
            // The push must come after this line because it sends the compressed bytes stored
            // here.
            response.mDataInBytes = AppUtils.compress(sync.getCloudSyncObject()
                    .toString());
            ApiFactory.pushToCloud(context, timeStamps, response);
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (FridaySyncCancelException e) {
            // A cancelled sync that reaches this catch is reported with 1001, the same code as a
            // network IO failure, so callers cannot tell the two apart by code.
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Uploads one snap's image data to the server after setting credentials. The result is
     * reported only through the response; nothing is cached.
     */
    public static void pushImageToCloud(Context context, WrapperBase snapData,
                                        PushResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.pushImageToCloud(context, snapData, response);
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Sends a note taken from the response itself to the server after setting credentials, with
     * the same exception-to-code mapping as the other push methods and no cache step.
     */
    public static void pushNoteToCloud(Context context, PushResponse response) {

        try {
            generateUserCredentials(context, response);
            ApiFactory.pushNoteToCloud(context, response);
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full detail of one snap from the server and, on success, parses it into
     * response.mSnap. Returns true only when the server call and the parsing both finished without
     * an exception and mSuccess is true. The timing entry is labelled "true" only when parsing
     * ran.
     */
    protected static boolean getDetailedSnap(Context context, DetailedResponse response) {
        /** Analytics timing */
        String templabel = "false";
        long tempts = System.currentTimeMillis();
        // Returns true only if the detailed snap was fetched successfully
        boolean result = false;
        try {
            generateUserCredentials(context, response);
            ApiFactory.getDetaiedSnap(context, response);
            /** First Check to check if extraction of json is required */
            if (response.mSuccess && response.mStatus != null) {
                // Parsing happens only when the server returned a status object; the status is
                // passed inside a WeakReference.
                response.mSnap.extractSnapDetail(context,
                        new WeakReference<>(response.mStatus));
                templabel = "true";
            }
            // The result is assigned only here, so every exception path returns false, even those
            // that leave mSuccess unchanged.
            result = response.mSuccess;
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            // This catch and the NoSuchAlgorithm, JSON and IO catches set a code but leave
            // mSuccess as the server call left it.
            response.mResponseCode = 1000;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            // Parse errors are also passed to convertAndWriteErrors in addition to being printed.
            AppUtils.convertAndWriteErrors(context, e);
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        } finally {
            // Recorded on every exit path. No setContext call is made here, unlike
            // getAllFromCloud.
            EasyTracker
                    .getTracker()
                    .trackTiming(BaseConstants.AnalyticsBaseConstants.CAT_DATA_FETCH,
                            System.currentTimeMillis() - tempts,
                            BaseConstants.AnalyticsBaseConstants.NAME_GET_DETAILED_CLOUD,
                            templabel);
        }
        return result;
    }

    /**
     * Asks the server for the last sync timestamps and parses them into the response with
     * extractLastTs. Network, algorithm and JSON failures are only printed and logged, so the
     * response keeps whatever code the server call had set.
     */
    @SuppressWarnings("deprecation")
    public static void getLastSyncTimeStamps(Context context,
                                             LastTimetampResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.getLastSyncTimestamps(context, response);
            // Parsing runs when the call succeeded or when any content came back at all, so an
            // unsuccessful response that has a body is still parsed.
            if (response.mSuccess || response.mContent != null) {
                extractLastTs(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            // No code is set for protocol, algorithm or IO failures in this method.
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            AppUtils.convertAndWriteErrors(context, e);
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }

    }

    /**
     * Deletes a linked third-party account on the server and then removes it from the cache.
     */
    @SuppressWarnings("deprecation")
    protected static void deleteThirdPartyAccount(Context context,
                                                  DeleteUserResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.deleteThirdParty(context, response);
            // The local copy is removed only after the server confirms, so a failed call leaves
            // the account in both places.
            if (response.mSuccess) {
                CacheApi.deleteThirdPartyAccount(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to delete the user. No local data is touched here; the outcome is only
     * reported in the response.
     */
    public static void deleteUserFromCloud(Context context, DeleteUserResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.deleteUser(context, response);
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Deletes a snap on the server, but only when AppUtils.isUUIDSame allows writes for this
     * device.
     */
    public static void deleteSnapFromCloud(Context context, DeleteSnapResponse response) {
        try {
            generateUserCredentials(context, response);
            if (!AppUtils.isUUIDSame(context)) {
                // IllegalAccessError is an Error, not an Exception, so none of the catch clauses
                // below handle it and it reaches the caller with no response code set.
                throw new IllegalAccessError("cant delete in read only mode");
            }
            ApiFactory.deleteSnap(context, response);
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Fetches the account list from the server and caches it only when the result is non-empty, so
     * an empty reply keeps any older cached accounts.
     */
    public static void getAllAccountsFromCloud(Context context, AccountsResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.getAccounts(context, response);
            // Checks length as well as null, so an empty result counts as nothing to store.
            if (response.mSuccess && response.mResult != null
                    && response.mResult.length() != 0) {
                CacheApi.writeAccounts(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }

    }

    /**
     * Sends a UUID change request to the server and reports the outcome only through the response.
     * There are no auth-specific catches here, so GoogleAuthException and
     * UserRecoverableAuthException fall into the final Exception catch.
     */
    protected static void checkUUID(Context context, SignupResponse response) {

        try {
            generateUserCredentials(context, response);
            ApiFactory.changeUUID(context, response);
            boolean success = response.mSuccess;
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            response.mResponseCode = 404;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, auth failures included, ends up here as 1001 and is also passed
            // to convertAndWriteErrors.
            response.mResponseCode = 1001;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
            e.printStackTrace();
        }

    }

    /**
     * Fetches dialer data from the server and caches it only when the call succeeded and a dialer
     * object was parsed.
     */
    public static void getDialerFromCloud(Context context, TriviaResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.getDialer(context, response);
            // The check is on mDialerObject rather than mResult, so the call counts as usable only
            // if the response holds the parsed object.
            if (response.mSuccess && response.mDialerObject != null) {
                CacheApi.writeDialer(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Fetches user preferences from the server and caches them when the result is non-empty,
     * following the same pattern and error mapping as getAllAccountsFromCloud.
     */
    public static void getPreferencesFromCloud(Context context, AccountsResponse response) {
        try {
            generateUserCredentials(context, response);
            ApiFactory.getPreferences(context, response);
            if (response.mSuccess && response.mResult != null
                    && response.mResult.length() != 0) {
                CacheApi.writePreference(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final Resources.NotFoundException e) {
            e.printStackTrace();
            response.mResponseCode = 404;
            response.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Fills digest with events for the response's time range, from the cache when it can and
     * otherwise from the server, storing server results in the cache. A null digest makes this a
     * cache refresh: the server is always called and nothing is extracted.
     */
    public static void getDigest(Context context,
                                 SparseArray<DigestEvents> digest, DigestResponse response) {
        try {

            // Check for the cache for the digest
            CacheApi.getDigestFromCache(context, response, response.mStartTs, response.mEndTs);
            // With a cache hit but a null digest the server is still called, because there is
            // nowhere to extract the cached data to.
            if (!response.mSuccess || response.mResult == null || digest == null) {

                // Credentials are fetched only on the server path, so a usable cache hit needs no
                // token.
                generateUserCredentials(context, response);
                ApiFactory.getDigest(context, response);
                if (response.mSuccess && response.mResult != null) {
                    CacheApi.writeDigestCache(context, response);
                    // The cache is written before the null check, so a refresh with no target map
                    // still stores the server data.
                    if (digest != null) {
                        extractDigest(context, digest, response);
                    }
                }

            } else {
                // Reached only when the cache succeeded with a result and digest is non-null.
                extractDigest(context, digest, response);
            }
        }

        catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Loads suggestions into digest, from the cache when that works and the map is non-null,
     * otherwise from the server followed by a cache write. Unlike getDigest, the cache lookup
     * takes no time range.
     */
    protected static void getSuggestion(Context context,
                                        SparseArray<ArrayList<DigestEvents>> digest, DigestResponse response) {
        try {
            CacheApi.getSuggestionFromCache(context, response);
            // A null digest skips the cache hit and goes to the server, so the cache is refreshed
            // even when nothing will be extracted.
            if (response.mSuccess && response.mResult != null && digest != null) {
                extractSuggestion(context, digest, response);
            } else {

                generateUserCredentials(context, response);
                ApiFactory.getSuggestion(context, response);
                if (response.mSuccess && response.mResult != null) {
                    CacheApi.writeSuggestionCache(context, response);
                    if (digest != null) {
                        extractSuggestion(context, digest, response);
                    }
                }
            }

        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            AppUtils.convertAndWriteErrors(context, e);
            e.printStackTrace();
        } catch (final IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (final GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Pushes a tag to the server and keeps a local copy until the server accepts it. A tag that
     * does not come from sync is written to the cache first, so an exception during the push
     * leaves it stored; a failed push writes it again, and a successful push removes it.
     */
    public static void writeTag(Context context, TagResponse response) {
        try {
            // Tags coming from sync skip this first write, and they are still written again below
            // if the push fails.
            if (!response.mFromSync) {
                CacheApi.writeTagToCache(context, response);
            }
            generateUserCredentials(context, response);
            // The payload's text form is compressed and passed as the request body.
            ApiFactory
                    .writeTag(
                            AppUtils.compress(response.mDataToPush.toString()),
                            context, response);
            // The cache update after the call depends only on mSuccess: keep the tag on failure,
            // remove it on success.
            if (!response.mSuccess) {
                CacheApi.writeTagToCache(context, response);
            } else if (response.mSuccess) {
                CacheApi.removedTagCache(context, response);
            }
        } catch (final SQLiteDiskIOException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            response.mResponseCode = 401;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            response.mResponseCode = 1000;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            response.mResponseCode = 1002;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            response.mResponseCode = 1003;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (IOException e) {
            response.mResponseCode = 1001;
            response.mSuccess = false;
            e.printStackTrace();
        } catch (UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            response.mResponseCode = 400;
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Builds menu data from local storage through extractMenuDetails. A parse failure only clears
     * mSuccess; no response code is set.
     */
    protected static void getMenuDataFromDb(Context context, MenuResponse response) {
        try {
            extractMenuDetails(context, response);
        } catch (JSONException e) {
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Reads contacts from local storage through extractContactsDetails. A JSON failure clears
     * mSuccess and sets no code.
     */
    protected static void getContactsFromDb(Context context, ContactsResponse response) {
        try {
            extractContactsDetails(context, response);
        } catch (JSONException e) {
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Builds place details from what the response already holds; this call gets no context, and a
     * parse failure only clears mSuccess.
     */
    protected static void getPlaceFromDb(Context context, PlaceResponse response) {
        try {
            extractPlaceDetails(response);
        } catch (JSONException e) {
            response.mSuccess = false;
            e.printStackTrace();
        }
    }

}
