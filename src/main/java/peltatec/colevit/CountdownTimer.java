package peltatec.colevit;

class CountdownTimer {

    int pendingCommand = -1;
    boolean repeat = false; // passed on with the command
    private boolean armed = false;
    private float dueTime;
    private float interval; // a timer with an interval repeats

    /**
     * Give the command at dueTime, then every interval seconds when the interval is positive
     */
    void arm(int command, float dueTime, float interval, boolean repeat) {
        pendingCommand = command;
        this.dueTime = dueTime;
        this.interval = interval;
        this.repeat = repeat;
        armed = true;
    }

    void cancel() {
        armed = false;
    }

    boolean isArmed() {
        return armed;
    }

    boolean isDue(float now) {
        if (!armed || now < dueTime) {
            return false;
        }
        if (interval > 0.0f) {
            dueTime += interval;
        }
        else {
            armed = false;
        }
        return true;
    }

    int command() {
        return pendingCommand;
    }
}
