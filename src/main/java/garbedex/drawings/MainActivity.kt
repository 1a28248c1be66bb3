package garbedex.drawings

/**
 * Shared log tag used by MyViewModel; filter logcat by this value.
 */
const val TAG = "aaabbb"
