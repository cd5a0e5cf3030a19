package com.velnotra.sshare.bean;

/**
 * A remote-assistance key event (type "remote-assistance"), serialised with Gson; the result type
 * is the key code as text ("8" home, "9" back, "10" all tasks).
 */
public class MouseMoveAntiControlBean {

    /**
     * Gson writes fields by name, so setters are enough here, and renaming a field changes its
     * JSON key.
     */
    private String type;
    private Result result;

    public void setType(String type) {
        this.type = type;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private String type;
        private int x;
        private int y;

        public void setType(String type) {
            this.type = type;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
