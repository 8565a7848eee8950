// Stand-in for the VelveTec licence server (not reachable from here): it refuses every licence.
package com.velvetec.client;

/** Answers a licence check. Every answer is a refusal, stamped with the server's clock. */
final class LicenseServer {

    static final class Answer {
        final String message;
        final long serverTime;

        Answer(String message, long serverTime) {
            this.message = message;
            this.serverTime = serverTime;
        }
    }

    Answer check(String license, String userId) {
        return new Answer("Licence refused for user " + userId, System.currentTimeMillis());
    }
}
