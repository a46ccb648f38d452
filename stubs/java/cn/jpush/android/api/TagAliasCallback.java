// A stand-in for the JPush client API (cn.jpush.android.api), because no package registry serves
// the old SDK jar and the push service is another program. It keeps the alias and tags it was
// given and answers the callback with success (code 0) on the main thread.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
