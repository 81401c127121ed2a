/*
 * A process-wide registry of sync requests that are in flight, with one volatile busy flag per
 * action on history, bookmark, mode and program data, plus isSyncMode. Workers clear their flag
 * once a response has been handled, and SyncRunnableBookmark clears its bookmark flag in its
 * main-thread handler. Callers poll isAllCompleteSync or isModeCompleteSync to learn when the
 * tracked actions have all finished. The shared instance comes from the nested holder class.
 */
package com.pelsarix.chinabrowserhd.common.sync;

public class SyncController {
    /**
     * Each flag means its action is running while true; the default false means idle.
     */
    private volatile boolean isDeleteHistory = false;
    private volatile boolean isGetHistory = false;
    private volatile boolean isAddHistory = false;
    private volatile boolean isUpdateHistory = false;

    private volatile boolean isDeleteBookmark = false;
    private volatile boolean isGetBookmark = false;
    private volatile boolean isAddBookmark = false;
    private volatile boolean isUpdateBookmark = false;

    private volatile boolean isDeleteMode = false;
    private volatile boolean isGetMode = false;
    private volatile boolean isAddMode = false;
    private volatile boolean isUpdateMode = false;
    /**
     * isSyncMode is checked by neither completion test, so it never holds them back.
     */
    private volatile boolean isSyncMode = false;

    private volatile boolean isDeleteProgram = false;
    private volatile boolean isGetProgram = false;
    private volatile boolean isAddProgram = false;
    private volatile boolean isUpdateProgram = false;

    /**
     * Lazy holder idiom: the instance is built thread-safely on first use. The flags are volatile,
     * so a flag cleared on one thread is seen by the threads that poll it.
     */
    public static SyncController getInstance() {
        return ControllerHolder.INSTANCE;
    }

    public boolean isDeleteHistory() {
        return isDeleteHistory;
    }

    /**
     * The setters are plain volatile writes with no count, so one flag stands for however many
     * requests of that action are running, and the last write wins.
     */
    public void setDeleteHistory(boolean isDeleteHistory) {
        this.isDeleteHistory = isDeleteHistory;
    }

    public boolean isGetHistory() {
        return isGetHistory;
    }

    public void setGetHistory(boolean isGetHistory) {
        this.isGetHistory = isGetHistory;
    }

    public boolean isAddHistory() {
        return isAddHistory;
    }

    public void setAddHistory(boolean isAddHistory) {
        this.isAddHistory = isAddHistory;
    }

    public boolean isUpdateHistory() {
        return isUpdateHistory;
    }

    public void setUpdateHistory(boolean isUpdateHistory) {
        this.isUpdateHistory = isUpdateHistory;
    }

    public boolean isDeleteBookmark() {
        return isDeleteBookmark;
    }

    public void setDeleteBookmark(boolean isDeleteBookmark) {
        this.isDeleteBookmark = isDeleteBookmark;
    }

    public boolean isGetBookmark() {
        return isGetBookmark;
    }

    public void setGetBookmark(boolean isGetBookmark) {
        this.isGetBookmark = isGetBookmark;
    }

    public boolean isAddBookmark() {
        return isAddBookmark;
    }

    public void setAddBookmark(boolean isAddBookmark) {
        this.isAddBookmark = isAddBookmark;
    }

    public boolean isUpdateBookmark() {
        return isUpdateBookmark;
    }

    public void setUpdateBookmark(boolean isUpdateBookmark) {
        this.isUpdateBookmark = isUpdateBookmark;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
    }

    public boolean isGetMode() {
        return isGetMode;
    }

    public void setGetMode(boolean isGetMode) {
        this.isGetMode = isGetMode;
    }

    public boolean isAddMode() {
        return isAddMode;
    }

    public void setAddMode(boolean isAddMode) {
        this.isAddMode = isAddMode;
    }

    public boolean isUpdateMode() {
        return isUpdateMode;
    }

    public void setUpdateMode(boolean isUpdateMode) {
        this.isUpdateMode = isUpdateMode;
    }

    public boolean isSyncMode() {
        return isSyncMode;
    }

    public void setSyncMode(boolean isSyncMode) {
        this.isSyncMode = isSyncMode;
    }

    public boolean isDeleteProgram() {
        return isDeleteProgram;
    }

    public void setDeleteProgram(boolean isDeleteProgram) {
        this.isDeleteProgram = isDeleteProgram;
    }

    public boolean isGetProgram() {
        return isGetProgram;
    }

    public void setGetProgram(boolean isGetProgram) {
        this.isGetProgram = isGetProgram;
    }

    public boolean isAddProgram() {
        return isAddProgram;
    }

    public void setAddProgram(boolean isAddProgram) {
        this.isAddProgram = isAddProgram;
    }

    public boolean isUpdateProgram() {
        return isUpdateProgram;
    }

    public void setUpdateProgram(boolean isUpdateProgram) {
        this.isUpdateProgram = isUpdateProgram;
    }

    public boolean isAllCompleteSync() {
        // True only when all sixteen action flags are false. It reads the singleton's fields
        // rather than this object's, so even a separately constructed SyncController reports the
        // singleton's state. Each flag is a separate volatile read, so the result is not an atomic
        // snapshot. Example: if only isGetBookmark is set, this returns false until the bookmark
        // handler clears it.
        return (!getInstance().isDeleteHistory && !getInstance().isGetHistory
                && !getInstance().isAddHistory && !getInstance().isUpdateHistory
                && !getInstance().isDeleteBookmark && !getInstance().isGetBookmark
                && !getInstance().isAddBookmark && !getInstance().isUpdateBookmark
                && !getInstance().isDeleteMode && !getInstance().isGetMode
                && !getInstance().isAddMode && !getInstance().isUpdateMode
                && !getInstance().isDeleteProgram && !getInstance().isGetProgram
                && !getInstance().isAddProgram && !getInstance().isUpdateProgram);
    }

    public boolean isModeCompleteSync() {
        // The same test narrowed to the four mode action flags, so other running actions do not
        // affect it.
        return (!getInstance().isDeleteMode && !getInstance().isGetMode && !getInstance().isAddMode && !getInstance().isUpdateMode);
    }

    /**
     * The JVM initializes this class, and with it INSTANCE, only when getInstance() first touches
     * it. Class initialization is thread-safe, so no lock is needed.
     */
    public static final class ControllerHolder {
        private static final SyncController INSTANCE = new SyncController();

        private ControllerHolder() {
        }
    }
}
