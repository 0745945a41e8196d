package nz.co.zenteto.util;

import androidx.test.espresso.idling.CountingIdlingResource;

/**
 * Enables starting and ending of sessions.
 *
 */

public class SessionManager {

        private static CountingIdlingResource session;


        /**
         * Does nothing while session is null. An IllegalStateException from decrement() is ignored.
         */
        public static void endSession() {
                try {
                        if (session != null)
                                session.decrement();
                } catch (IllegalStateException e) {
                        // no-op
                }

        }

        /**
         * Does nothing while session is null.
         */
        public static void startSession() {
                if (session != null)
                        session.increment();
        }
}
