package nz.co.zenteto.util;

/**
 * Enables starting and ending of sessions.
 *
 */

public class SessionManager {

        private static d.q.a.a.a session;


        /**
         * Does nothing while session is null. An IllegalStateException from a() is ignored.
         */
        public static void endSession() {
                try {
                        if (session != null)
                                session.a();
                } catch (IllegalStateException e) {
                        // no-op
                }

        }

        /**
         * Does nothing while session is null.
         */
        public static void startSession() {
                if (session != null)
                        session.b();
        }
}
