/*
 * The app's install referrer receiver, registered in the manifest for the store's
 * INSTALL_REFERRER broadcast. It keeps the library's handling as it is.
 */
package jp.co.evbelio.android.plus_theme;

/**
 * インストール時の referrer を受け取る Receiver
 */
public class InstallReferrerReceiver extends jp.co.evbelio.android.plushome.lib.v3.InstallReferrerReceiver {
}
