// Stand-in for the ad library's response callback (the library is not served by any registry).
package com.nowistech.game.NowisAdController;

public interface NowisResponseHandler {
	/** Receives the body of an answer, on the thread that fetched it. */
	void handle(String response);
}
