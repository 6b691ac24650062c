// Stand-in for the Umeng share SDK's share board options. The app calls only two obfuscated
// boolean setters, c() and d(); their meaning cannot be told from the calls, and the plain board
// of this stand-in has no options, so they change nothing.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public void c(boolean value) {
    }

    public void d(boolean value) {
    }
}
