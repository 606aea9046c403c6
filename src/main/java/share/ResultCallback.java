package share;

import callbacks.IdCallback;

/** The outcome of a save made for a share: 0 and the saved item's address, else an error code. */
public interface ResultCallback extends IdCallback {
}
