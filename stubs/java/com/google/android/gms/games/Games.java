// Stand-in for Play Games' com.google.android.gms.games.Games: the player is the client's Google
// account, achievements are kept in memory per player and logged (tag GamesStub); every call needs
// a connected client (IllegalStateException otherwise).
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    private static final String TAG = "GamesStub";

    public static final Api API = new Api("Games.API");

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        // Only logs; the client stays connected, unlike Play Games, which signs the player out.
        Log.d(TAG, "signOut " + Players.getCurrentPlayerId(client));
    }

    public static final class Players {
        private Players() {
        }

        /**
         * A stable id made from the account name.
         */
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return "g" + (client.getConnectedAccountName().hashCode() & 0x7fffffff);
        }
    }

    public static final class Achievements {
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

        /**
         * Lives only in process memory, unlike Play Games' server-side achievement state.
         */
        private static final class State {
            boolean revealed;
            boolean unlocked;
            int steps;
        }

        // Keyed by "playerId/achievementId".
        private static final Map<String, State> states = new HashMap<String, State>();

        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_VIEW).putExtra("playerId", Players.getCurrentPlayerId(client));
        }

        public static synchronized void reveal(GoogleApiClient client, String id) {
            State state = state(client, id);
            state.revealed = true;
            log("reveal", client, id, state);
        }

        public static synchronized void unlock(GoogleApiClient client, String id) {
            State state = state(client, id);
            state.revealed = true;
            state.unlocked = true;
            log("unlock", client, id, state);
        }

        public static synchronized void increment(GoogleApiClient client, String id, int numSteps) {
            State state = state(client, id);
            // Steps are never capped and never unlock the achievement, unlike Play Games, which
            // unlocks it on reaching its total steps.
            state.steps += numSteps;
            log("increment " + numSteps, client, id, state);
        }

        /**
         * Steps never go down: a value below the current one changes nothing.
         */
        public static synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
            State state = state(client, id);
            state.steps = Math.max(state.steps, numSteps);
            log("setSteps " + numSteps, client, id, state);
        }

        private static State state(GoogleApiClient client, String id) {
            String key = Players.getCurrentPlayerId(client) + "/" + id;
            State state = states.get(key);
            if (state == null) {
                state = new State();
                states.put(key, state);
            }
            return state;
        }

        private static void log(String op, GoogleApiClient client, String id, State state) {
            Log.d(TAG, op + " " + id + " for " + Players.getCurrentPlayerId(client)
                    + " -> revealed=" + state.revealed + " unlocked=" + state.unlocked
                    + " steps=" + state.steps);
        }
    }
}
