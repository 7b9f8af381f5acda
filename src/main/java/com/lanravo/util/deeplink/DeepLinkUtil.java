/*
 * Routes incoming deep-link URLs, taken from an intent's data or from a push-message bundle, to
 * home-screen navigation or React Native device events, and builds outgoing intents that open
 * another game or fall back to a store or web link. processDeepLinkIntent(Intent) tests the URL
 * against a fixed order of regex patterns and falls back to mapWebLink, which switches on the last
 * parameter value. While the home screen is not ready, the intent is parked in
 * pendingDeepLinkIntent. After setHomeScreenMounted(true), a caller replays it through
 * processPendingDeepLinkIntent. Most handlers end with clearIntent, which drops both the current
 * and the pending intent.
 */
package com.lanravo.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.push.PushMessage;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class DeepLinkUtil {

  /**
   * Serves as an int Intent extra key in getDirectIntent and mapWebLink, and as a query parameter
   * name in the web URL.
   */
  private static final String TYPE = "type";

  /**
   * Shared key for the invited user id, both as an Intent extra and as a web URL query parameter.
   */
  public static final String INVITED_USER_ID = "user_id";
  public static final String INVITED_USER_ID_REACT = "userId";

  public static final String MATCH_ID = "tournament_id";
  public static final String MATCH_ID_REACT = "matchId";

  private static final String MATCH_CODE = "matchCode";

  public static final String TEMPLATE_ID = "templateId";
  public static final String PRIZE_ID = "prizeId";

  /**
   * getTypeAsString maps these to "invite" and "join"; any other value, such as the -1 default
   * read in mapWebLink, maps to "".
   */
  public static final int WRONG_GAME_DEEP_LINK_FT_INVITE = 0;
  public static final int WRONG_GAME_DEEP_LINK_FT_JOIN = 1;

  public static final String INVITE = "invite";
  public static final String JOIN = "join";

  /**
   * These are compared against what parseParam extracts, e.g. "…/?link=showStore" yields
   * "showStore".
   */
  private static final String SKZ_DEEP_LINK_SKIP_FTUE = "skipFTUE";
  private static final String SKZ_DEEP_LINK_TROPHIES = "showTrophies";
  private static final String SKZ_DEEP_LINK_INVITE = "showInviteFriend";
  private static final String SKZ_DEEP_LINK_HOME = "showHome";
  private static final String SKZ_DEEP_LINK_STORE = "showStore";
  private static final String SKZ_DEEP_LINK_MATCH_SELECT = "matchSelect";
  private static final String SKZ_DEEP_LINK_LEADERBOARDS = "showLeaderboards";
  private static final String SKZ_DEEP_LINK_TICKETZ = "showTicketz";
  private static final String SKZ_DEEP_LINK_PERSONAL_INFO = "showPersonalInfo";
  private static final String SKZ_DEEP_LINK_FRIEND_TOURNAMENT = "showFriendTournament";
  private static final String SKZ_DEEP_LINK_CHAT = "showChat";
  private static final String SKZ_DEEP_LINK_CHAT_FRIENDS = "showChatFriends";
  private static final String SKZ_DEEP_LINK_NEWS = "showNews";
  private static final String SKZ_DEEP_LINK_JOIN_TOURNAMENT = "joinTournament";

  private static final String HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK = "HighlightTournamentFromDeepLink";

  /**
   * Matches "?link=" followed anywhere later by "?code=", so it also fits URLs that carry other
   * parameters in between.
   */
  private static final Pattern PROMO_CODE_PATTERN = Pattern.compile("\\?link=.*\\?code=");

  private static final Pattern CHAT_ROOM_PATTERN = Pattern.compile("\\?link=.*\\?roomName=");

  /**
   * Needs at least one character after "?link=" and after "?templateId=", then "&text="; e.g.
   * "x?link=a?templateId=12&text=Hi" matches.
   */
  private static final Pattern TOURNAMENT_TEMPLATE_PATTERN = Pattern.compile(
      "\\?link=.+?\\?templateId=.+?\\&text=.*");

  /**
   * The trailing \b rejects a longer name: "showTicketz/?prizeId=7" matches,
   * "showTicketz/?prizeIdX=7" does not.
   */
  private static final Pattern TICKETZ_STORE_TEMPLATE_PATTERN = Pattern.compile(
      "\\b" + SKZ_DEEP_LINK_TICKETZ + "/\\?" + PRIZE_ID + "\\b");

  /**
   * Because the \b follows "=", a word character must come next: "joinTournament/?templateId=42"
   * matches, but an empty value at the end of the URL does not.
   */
  private static final Pattern JOIN_TOURNAMENT_PATTERN = Pattern.compile(
      "\\b" + SKZ_DEEP_LINK_JOIN_TOURNAMENT + "/\\?" + TEMPLATE_ID + "=\\b");

  /**
   * The intent currently being handled; mapWebLink compares against it to stop re-entry.
   */
  private Intent deepLinkIntent;
  /**
   * Holds only the latest deferred intent, because each arrival while the screen is not ready
   * replaces it.
   */
  public Intent pendingDeepLinkIntent;
  /**
   * Read and cleared only in processPendingDeepLinkHost, which treats it as a link value for
   * mapWebLink.
   */
  public String pendingDeepLinkHost;
  /**
   * Decides between immediate handling and deferral, and picks the 1000 ms or 3000 ms replay
   * delay.
   */
  private boolean isHomeScreenReady = false;

  /**
   * get() may yield null, so each use checks the result before calling into the activity.
   */
  @Inject @Nullable Provider<HomeActivity> mHomeActivity;
  @Inject @NonNull Context mContext;
  @Inject @NonNull PreferencesManager.UserManager mUserPreferences;
  @Inject @NonNull PreferencesManager.LanravoManager mLanravoPreferences;

  @Inject
  DeepLinkUtil() {
  }

  /**
   * Handles wrong game deep link. If the other game is installed, it'll open.
   * Otherwise, it'll go to the store.
   *
   * @param code game code of the wrong game
   * @param matchId id of the match
   * @param matchCode code of the match room
   * @param type deep link type - In [WRONG_GAME_DEEP_LINK_FT_INVITE, WRONG_GAME_DEEP_LINK_FT_JOIN]
   */
  public void handleWrongGameDeepLink(int invitedUserId, String code, String matchId, String matchCode, int type) {
    // The direct intent uses the other game's custom scheme; resolveActivity tells whether any
    // installed app handles it.
    Intent i = getDirectIntent(code, matchId, matchCode, type);

    if (!isAppInstalled(i)) {
      if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
        i = getSamsungIntent(code);
      } else {
        i = getWebIntent(invitedUserId, matchId, matchCode, type);
      }
    }

    // mContext is an injected Context rather than an Activity reference, and Android requires
    // NEW_TASK to start an activity from a non-Activity context.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(i);
  }

  public boolean hasPendingDeepLinkHost() {
    return pendingDeepLinkHost != null;
  }

  public void processDeepLinkIntent(Intent intent) {
    this.deepLinkIntent = intent;
    String deepLinkUrl = intent.getDataString();
    // A push bundle's URL overrides the intent data only when unwrapping yields a message;
    // otherwise the data string is kept.
    if (intent.getBooleanExtra("LANRAVO_LOCAL_NOTIFICATION", false)
        || intent.hasExtra("pushMessageBundle")) {
      Bundle bundle = intent.getBundleExtra("pushMessageBundle");
      PushMessage pushMessage = PushMessage.unwrapFrom(bundle);
      if (pushMessage != null) {
        deepLinkUrl = pushMessage.deepLinkUrl;
      }
    }

    // A null URL also discards any pending intent, not just the current one.
    if (deepLinkUrl == null) {
      ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "e",
          "Trying to process deeplink intent with null data");
      clearIntent();
      return;
    }

    ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
        "Deep link intent data: " + deepLinkUrl);
    // This runs before the readiness check, so the FTUE flag is set even when handling is
    // deferred; mapWebLink clears both intent fields, but the branch below can store the intent as
    // pending again.
    if (SKZ_DEEP_LINK_SKIP_FTUE.equals(parseParam(deepLinkUrl))) {
      ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d", "Deep link skip ftue check");
      mapWebLink(parseParam(deepLinkUrl), intent);
    }
    // Deferral overwrites any earlier pending intent.
    if (!isHomeScreenReady) {
      ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d", "Deep link home screen isn't ready");
      pendingDeepLinkIntent = intent;
    } else {
      // close any modals that may be opened when a deep link is clicked
      HomeActivity.emitRCTDeviceEvent("closeOpenModals");

      // The first matching pattern wins, so a URL that fits several is handled by the earliest
      // test.
      if (TOURNAMENT_TEMPLATE_PATTERN.matcher(deepLinkUrl).find()) {
        ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
            "Deep link tournament template pattern");
        highlightTournamentWithDeepLink(deepLinkUrl);
      } else if (PROMO_CODE_PATTERN.matcher(deepLinkUrl).find()) {
        ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d", "Deep link promo code pattern");
        showPromoCode(deepLinkUrl);
      } else if (CHAT_ROOM_PATTERN.matcher(deepLinkUrl).find()) {
        ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d", "Deep link chat room pattern");
        showChatMenuWithRoom(deepLinkUrl);
      } else if (TICKETZ_STORE_TEMPLATE_PATTERN.matcher(deepLinkUrl).find()) {
        ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
            "Deep link ticketz room with prize pattern");
        parseTicketzPrizeId(deepLinkUrl);
      } else if (JOIN_TOURNAMENT_PATTERN.matcher(deepLinkUrl).find()) {
        ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
            "Deep link begin join for tournament");
        parseJoinTournament(deepLinkUrl);
      } else {
        ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d", "Deep link other pattern");
        // With no pattern matched, the value after the last "=" (or the last path segment) is used
        // as the link name.
        mapWebLink(parseParam(deepLinkUrl), intent);
      }
    }
  }

  /**
   * With animation, a progress dialog shows first and the link runs after the delay. The field is
   * read again inside the runnable, so a link consumed or cleared meanwhile is skipped.
   */
  public void processPendingDeepLinkHost(boolean animationWillBeShown) {
    if (animationWillBeShown) {
      if (pendingDeepLinkHost != null) {
        ProgressModalDialog
            .show(HomeActivity.getHomeActivity().getHomeFragmentManager());

        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread. The delay is fixed when posting, not
        // when the runnable runs.
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            ProgressModalDialog
                .dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());

            if (pendingDeepLinkHost != null) {
              mapWebLink(pendingDeepLinkHost, null);
              pendingDeepLinkHost = null;
            }
          }
        }, isHomeScreenReady ? 1000 : 3000);
      }
    } else {
      if (pendingDeepLinkHost != null) {
        mapWebLink(pendingDeepLinkHost, null);
        pendingDeepLinkHost = null;
      }
    }
  }

  /**
   * Both branches go through the no-argument processDeepLinkIntent, so if the home screen is still
   * not ready, the intent simply stays pending.
   */
  public void processPendingDeepLinkIntent(boolean animationWillBeShown) {
    if (animationWillBeShown) {
      if (pendingDeepLinkIntent != null) {
        ProgressModalDialog
            .show(HomeActivity.getHomeActivity().getHomeFragmentManager());

        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            ProgressModalDialog
                .dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
            processDeepLinkIntent();
          }
        }, isHomeScreenReady ? 1000 : 3000);
      }
    } else {
      processDeepLinkIntent();
    }
  }

  /**
   * Setting the flag does not replay anything; a caller must follow with
   * processPendingDeepLinkIntent.
   */
  public void setHomeScreenMounted(boolean isMounted) {
    isHomeScreenReady = isMounted;
  }

  @NonNull private String getTypeAsString(int type) {
    switch (type) {
      case WRONG_GAME_DEEP_LINK_FT_INVITE:
        return INVITE;
      case WRONG_GAME_DEEP_LINK_FT_JOIN:
        return JOIN;
      default:
        return "";
    }
  }

  @NonNull public Intent getDirectIntent(String code, String matchId, String matchCode, int type) {
    String dataString = String.format(Locale.getDefault(),
        "app.gamelinks.%s://gamelinks.example/?link=%s", code, SKZ_DEEP_LINK_FRIEND_TOURNAMENT);
    return new Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse(dataString))
        .putExtra(TYPE, type)
        .putExtra(INVITED_USER_ID, mUserPreferences.getUser().getId())
        .putExtra(MATCH_ID, matchId)
        .putExtra(MATCH_CODE, matchCode);
  }

  /**
   * The path gets invitedUserId and the query gets the current user's id plus the type word; e.g.
   * invitedUserId 42 and type 1 give ".../invite/42?user_id=<own
   * id>&tournament_id=<matchId>&matchCode=<code>&type=join".
   */
  @NonNull private Intent getWebIntent(int invitedUserId, String matchId, String matchCode, int type) {
    String webUrl = String.format(
        Locale.getDefault(),
        "https://dl.gamelinks.example/invite/%d?" +
            INVITED_USER_ID + "=%s&" +
            MATCH_ID + "=%s&" +
            MATCH_CODE + "=%s&" +
            TYPE +"=%s",
        invitedUserId,
        mUserPreferences.getUser().getId(),
        matchId,
        matchCode,
        getTypeAsString(type));

    return new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
  }

  /**
   * Opens the product page for the game code in the manufacturer's app store.
   */
  @NonNull private Intent getSamsungIntent(String code) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + code));
  }

  /**
   * resolveActivity returns null when no activity matches the intent.
   */
  private boolean isAppInstalled(Intent intent) {
    return intent.resolveActivity(mContext.getPackageManager()) != null;
  }

  private void clearIntent() {
    pendingDeepLinkIntent = null;
    deepLinkIntent = null;
  }

  private void highlightTournamentWithDeepLink(String url) {
    HomeActivity homeActivity = mHomeActivity.get();
    if (homeActivity != null) {
      homeActivity.clearFragments();
    }

    // Captures the text between "?templateId=" and "&text="; the loop keeps the last match, so
    // "x?link=p?templateId=12&text=Hi%20all" yields "12".
    Pattern tournamentTemplateIdPattern = Pattern.compile(
        Pattern.quote("?" + TEMPLATE_ID + "=") + "(.*?)" + Pattern.quote(
            "&text="));
    Matcher matcher = tournamentTemplateIdPattern.matcher(url);
    String templateId = "";
    while (matcher.find()) {
      templateId = matcher.group(1);
    }

    int tournamentTemplateId;
    // The text is everything after the last "=", so "…&text=Hi%20all" becomes "Hi%20all" and is
    // decoded below to "Hi all"; URLDecoder also turns "+" into a space.
    String textToPass = url.substring(url.lastIndexOf("=") + 1);

    try {
      textToPass = URLDecoder.decode(textToPass, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    try {
      tournamentTemplateId = Integer.parseInt(templateId);
    } catch (NumberFormatException e) {
      // A template id that is no number opens nothing.
      clearIntent();
      return;
    }

    // The React side receives the numeric template id under "id" and the decoded text under
    // "text".
    WritableMap params = new WritableNativeMap();
    params.putInt("id", tournamentTemplateId);
    params.putString("text", textToPass);

    HomeActivity.emitRCTDeviceEvent(HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK, params);

    clearIntent();
  }

  private void launchIntent(String screen) {
    launchIntent(screen, null, null);
  }

  /**
   * If the home activity is live, the app pops to home and then navigates. Otherwise it retries
   * every 200 ms until an activity is available. The lambda captures the arguments, because
   * clearIntent below runs at once either way.
   */
  private void launchIntent(String screen, ReadableMap screenParams, ReadableMap stateObject) {
    if (HomeActivity.getHomeActivity() != null
        && !HomeActivity.getHomeActivity().isFinishing()) {
      HomeActivity.emitRCTDeviceEvent("popToHome");
      HomeActivity.getHomeActivity().gotoDestination(screen, screenParams, stateObject);
    } else {
      new Handler().postDelayed(
          () -> launchIntentDeferred(screen, screenParams, stateObject), 200);
    }

    clearIntent();
  }

  /**
   * Exists only to re-enter launchIntent from the posted lambda.
   */
  private void launchIntentDeferred(String screen, ReadableMap screenParams, ReadableMap stateObject) {
    launchIntent(screen, screenParams, stateObject);
  }

  /**
   * Acts only when both the screen is ready and an intent is pending; otherwise it just logs both
   * conditions.
   */
  public void processDeepLinkIntent() {
    if (isHomeScreenReady && pendingDeepLinkIntent != null) {
      ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
          "Process pending deep link, home screen is ready and we have an intent");
      processDeepLinkIntent(pendingDeepLinkIntent);
    } else {
      ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
          "Process pending deep link, home screen ready: " + isHomeScreenReady);
      ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
          "Process pending deep link, pending intent is null: " + (pendingDeepLinkIntent == null));
    }
  }

  /**
   * link must be non-null, since a switch on a null String throws NullPointerException; parseParam
   * and the pending-host caller both supply non-null values.
   */
  private void mapWebLink(String link, @Nullable Intent intent) {
    ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
        "Deep link map web link with param: " + link);
    switch (link) {
      case SKZ_DEEP_LINK_SKIP_FTUE:
        mUserPreferences.setSeenFTUE(true);
        break;
      case SKZ_DEEP_LINK_TROPHIES:
        LanravoModule.sendShowTrophies(null);
        break;
      case SKZ_DEEP_LINK_INVITE:
        HomeActivity.emitRCTDeviceEvent("DisplayReferralScreen");
        break;
      case SKZ_DEEP_LINK_HOME:
        launchIntent("Home");
        break;
      case SKZ_DEEP_LINK_STORE:
        launchIntent("Store");
        break;
      case SKZ_DEEP_LINK_MATCH_SELECT:
        launchIntent("Play");
        break;
      case SKZ_DEEP_LINK_LEADERBOARDS:
        launchIntent("Leagues");
        break;
      case SKZ_DEEP_LINK_TICKETZ:
        launchIntent("Ticketz");
        break;
      case SKZ_DEEP_LINK_PERSONAL_INFO:
        launchIntent("PersonalInfo");
        break;
      case SKZ_DEEP_LINK_FRIEND_TOURNAMENT:
        // Returns before clearIntent, so both intent fields stay as they were.
        if (intent == null) {
          ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
              "Deep link friend tournament intent is null");
          return;
        }
        ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
            "Deep link friend tournament");
        // A missing type gives -1, which maps to "" and the screen name "FT"; type 0 gives
        // "FTinvite".
        int type = intent.getIntExtra(TYPE, -1);
        // Missing extras become empty strings, so the state map always has all three keys.
        String userId = intent.hasExtra(INVITED_USER_ID) ?
            intent.getStringExtra(INVITED_USER_ID) : "";
        String matchId = intent.hasExtra(MATCH_ID) ?
            intent.getStringExtra(MATCH_ID) : "";
        String matchCode = intent.hasExtra(MATCH_CODE) ?
            intent.getStringExtra(MATCH_CODE) : "";

          // Passed as the state object, not as screen params, to gotoDestination.
          WritableMap tournamentStateObject = new WritableNativeMap();
          tournamentStateObject.putString("userId", userId);
          tournamentStateObject.putString("matchId", matchId);
          tournamentStateObject.putString("matchCode", matchCode);

        launchIntent("FT" + getTypeAsString(type), null, tournamentStateObject);
        break;
      case SKZ_DEEP_LINK_CHAT:
        HomeActivity.emitRCTDeviceEvent("ShowChatMenu", new WritableNativeMap());
        break;
      case SKZ_DEEP_LINK_CHAT_FRIENDS:
        HomeActivity.emitRCTDeviceEvent("ShowChatFriends", new WritableNativeMap());
        break;
      case SKZ_DEEP_LINK_NEWS:
        HomeActivity.emitRCTDeviceEvent("LaunchLanravoNews");
        break;
      case SKZ_DEEP_LINK_JOIN_TOURNAMENT:
        // The intent that processDeepLinkIntent is handling matched no pattern; sending it there
        // again would come back here without end.
        if (intent != deepLinkIntent) {
          processDeepLinkIntent(intent);
        }
        break;
      // An unrecognized link goes to home when the provider yields an activity.
      default:
        HomeActivity homeActivity = mHomeActivity.get();
        if (homeActivity != null) {
          homeActivity.gotoHome();
        }
        break;
    }
    // Every case except the early return above clears both intent fields here.
    clearIntent();
  }

  /**
   * The parsed link becomes the event name and the promo code becomes its payload.
   */
  private void showPromoCode(String url) {
    HomeActivity
        .emitRCTDeviceEvent(parsePromoCodeData(url)[0], parsePromoCodeData(url)[1]);
    clearIntent();
  }

  /**
   * The link is taken between "?link=" and "/?code=", and the code after the last "=";
   * "x?link=Promo/?code=SAVE" gives ["Promo", "SAVE"]. If the first delimiter pair is absent, the
   * link stays empty.
   */
  private String[] parsePromoCodeData(String url) {
    String[] endpointData = new String[2];

    String link, promoCode;

    Pattern endpointPattern = Pattern.compile(
        Pattern.quote("?link=") + "(.*?)" + Pattern.quote("/?code="));
    Matcher matcher = endpointPattern.matcher(url);
    link = "";
    while (matcher.find()) {
      link = matcher.group(1);
    }

    promoCode = url.substring(url.lastIndexOf("=") + 1);

    endpointData[0] = link;
    endpointData[1] = promoCode;

    return endpointData;
  }

  private static String parseParam(String url) {
    if (url.contains("=")) {
      return url.substring(url.lastIndexOf("=") + 1);
    } else {
      return url.substring(url.lastIndexOf("/") + 1);
    }
  }

  /**
   * The room name is the raw text after the last "=", with no URL decoding.
   */
  private void showChatMenuWithRoom(String url) {
    String chatRoomName = url.substring(url.lastIndexOf("=") + 1);

    WritableMap params = new WritableNativeMap();
    params.putString("chatRoomName", chatRoomName);

    HomeActivity.emitRCTDeviceEvent("ShowChatMenu", params);
    clearIntent();
  }

  /**
   * "showTicketz/?prizeId=7" gives "7", which is passed as a string state value; launchIntent
   * clears the intent.
   */
  private void parseTicketzPrizeId(String url) {
    String prizeId = url.substring(url.lastIndexOf("=") + 1);

    WritableMap tournamentStateObject = new WritableNativeMap();
    tournamentStateObject.putString(PRIZE_ID, prizeId);
    launchIntent("Ticketz", null, tournamentStateObject);
  }

  /**
   * The template id after the last "=" is passed on as a string, unlike the integer used for
   * highlighting.
   */
  private void parseJoinTournament(String url) {
    String templateId = url.substring(url.lastIndexOf("=") + 1);
    ContraUtils.log(DeepLinkUtil.class.getSimpleName(), "d",
        "Deep link begin join for tournament: " + templateId);

    WritableMap beginJoinTournamentParams = new WritableNativeMap();
    beginJoinTournamentParams.putString(TEMPLATE_ID, templateId);
    launchIntent("BeginTournamentJoinFlow", null, beginJoinTournamentParams);
  }
}
