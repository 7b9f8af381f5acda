package com.lanravo.api;

import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;

import java.math.BigDecimal;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit service for game-wide data: settings, OTA config, ad units, replay settings and
 * match scores. The three match calls answer
 * {"match_id", "complete" (every player reported), "scores": [{"player_id", "user_id", "score", "rank"}]}.
 */
public interface LanravoApi {

    @GET("/settings")
    void getSettings(Callback<SettingCell[]> cb);

    @GET("/ota/config")
    void getOTAVersionConfig(Callback<OTAConfig> cb);

    @GET("/ads/units")
    void getMoPubUnits(Callback<MoPubAdUnits[]> cb);

    @GET("/ads/units/{location}")
    void getMoPubUnitsMatch(@Path("location") String location, Callback<MoPubAdUnits[]> cb);

    @GET("/replay/settings")
    void getReplaySettings(Callback<ReplaySettings> cb);

    @POST("/matches/{matchId}/scores")
    void submitScore(@Path("matchId") String matchId, @Body ScoreReport body, Callback<HashMap<String, Object>> cb);

    @POST("/matches/{matchId}/abort")
    void abortMatch(@Path("matchId") String matchId, @Body ScoreReport body, Callback<HashMap<String, Object>> cb);

    @GET("/matches/{matchId}/scores")
    void getMatchScores(@Path("matchId") String matchId, Callback<HashMap<String, Object>> cb);

    /**
     * A player's final score, or an abort (score null, abortType set).
     */
    class ScoreReport {
        public String userId;
        public String playerId;
        public BigDecimal score;
        public String abortType;
    }
}
