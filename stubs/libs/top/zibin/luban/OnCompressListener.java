/*
 * Stand-in for the Luban library, which no registry serves: hears how a compression goes, on the
 * main thread.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
