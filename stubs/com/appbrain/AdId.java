// Stand-in for the AppBrain ad SDK's AdId, which no registry serves: only the id PAManager uses.
package com.appbrain;

public enum AdId {
    LEVEL_COMPLETE
}
