/*
 * Carries an id, a code and a parameter that are fixed at construction, plus a status that can be
 * updated while the operation waits in a queue.
 */
package com.dorrevex.universalapp.controller.printer;

/**
 * One queued print or printer command. Identity equals is kept, as OperationQueue.remove relies
 * on it.
 */
public class Operation {

    private final int id;
    private final int operationCode;
    /**
     * The only mutable field, changed through setOperationStatus; no getter for it appears here.
     */
    private int operationStatus;
    private final String operationParameter;

    public Operation(int id, int operationCode, int operationStatus, String operationParameter) {
        this.id = id;
        this.operationCode = operationCode;
        this.operationStatus = operationStatus;
        this.operationParameter = operationParameter;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public String getOperationParameter() {
        return operationParameter;
    }

    public void setOperationStatus(int operationStatus) {
        this.operationStatus = operationStatus;
    }
}
