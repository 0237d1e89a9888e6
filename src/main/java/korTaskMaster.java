/**
 * This class is a base class for all Tasks that execute on another thread.
 * Extend this class and pass requests via queueTask().  When you're ready
 * to start receiving tasks, activate the queue via start().
 *
 */
public abstract class korTaskMaster implements Runnable {

    // task queue
    private int q_add;
    /**
     * q_add is the write slot and q_get the read slot. Equal means empty. One slot always stays
     * unused, so at most 15 tasks can be pending.
     */
    private int q_get;

    /**
     * Wrapping uses & q_mask, so q_size must be a power of two. For example, (15 + 1) & 15 = 0.
     */
    private final int q_size = 16; // must be 2^n only
    private final int q_mask = q_size - 1;
    private int q_task[];
    private Object q_data1[];
    private Object q_data2[];

    private boolean suspended;
    private boolean terminate;
    private boolean busy;

    /**
     * Override this method in the child to receive tasks.
     * 
     * @param task_id
     * @param data1
     * @param data2
     */
    abstract void processTask(int task_id, Object data1, Object data2);

    public korTaskMaster() {

    }

    public synchronized void queueTask(int task_id, Object data1, Object data2) {
        // With 15 tasks pending, new tasks are dropped without any signal to the caller.
        int next_add = (q_add + 1) & q_mask;
        if (next_add == q_get)
            return; // queue's full, drop this task
        q_task[q_add] = task_id;
        q_data1[q_add] = data1;
        q_data2[q_add] = data2;
        q_add = next_add;
        notify();
    }

    /**
     * Must run before queueTask, because the queue arrays are allocated here.
     */
    public void start() {
        q_task = new int[q_size];
        q_data1 = new Object[q_size];
        q_data2 = new Object[q_size];
        Thread th = new Thread(this);
        th.start();
    }

    public synchronized void terminate() {
        suspended = true;
        terminate = true;
        notify();
    }

    /**
     * Does not notify. The worker sees the flag on its next loop pass, and a task already running
     * finishes.
     */
    public void suspend() {
        suspended = true;
    }

    public synchronized void resume() {
        suspended = false;
        notify();
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isBusy() {
        return busy;
    }

    public void run() {
        int task_id;
        while (true) {

            if (q_add == q_get || suspended) {
                // wait until there's a task or termination
                if (terminate)
                    return;
                try {
                    synchronized (this) {
                        // Rechecked under the lock, so a notify sent between the first check and
                        // wait() is not lost.
                        if (!terminate && (q_add == q_get || suspended))
                            wait();
                    }
                } catch (InterruptedException e) {
                }
                continue;
            }

            // process task
            task_id = q_task[q_get];
            busy = true;
            // Exceptions from a task are swallowed so that the worker thread keeps running.
            try {
                processTask(task_id, q_data1[q_get], q_data2[q_get]);
            } catch (Exception e) {
            }
            busy = false;
            // Clearing the slots drops the queue's references to finished task data.
            q_data1[q_get] = null;
            q_data2[q_get] = null;

            // next task
            q_get = (q_get + 1) & q_mask;
        }
    }
}
