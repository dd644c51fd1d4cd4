/**
 * The worker thread that DealEngine.startWorker starts: it loads the map data and the tables
 * built from it in the background (task 0) unless told to stop first. Its static members are the
 * option checks the screens make and the worker's set-up, kept on GameState.
 */
class ChoiceChecks extends Thread {

    public void run() {
        if (!GameState.workerAborted && GameState.workerTask == 0 && GameState.mapData == null)
            DealEngine.loadResources();
        if (GameState.worker == this)
            GameState.worker = null;
    }

    static boolean isOptionSet(int index) {
        return GameState.isOptionSet(index);
    }

    static boolean isChosen(int index) {
        return GameState.isChosen(index);
    }

    static void prepare(int task, int arg) {
        GameState.prepare(task, arg);
    }

    static void abort() {
        GameState.abort();
    }
}
