/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): gives the encryption.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.encryption;

public final class LineSdkEncryptionFactory {

    private static final LineSdkEncryption ENCRYPTION = new LineSdkEncryption();

    private LineSdkEncryptionFactory() {
    }

    public static LineSdkEncryption getLineSdkEncryption() {
        return ENCRYPTION;
    }
}
