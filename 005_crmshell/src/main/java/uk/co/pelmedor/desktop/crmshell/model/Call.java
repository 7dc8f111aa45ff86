package uk.co.pelmedor.desktop.crmshell.model;

import java.time.ZonedDateTime;

/**
 * A phone call shown in the shell's phone tray: incoming or outgoing, the number, when it
 * happened and how an incoming call was answered.
 */
public class Call {

    /**
     * Applies to incoming calls; see isIncoming.
     */
    public enum AnswerStatus {
        ANSWERED, MISSED, REJECTED
    }

    private String id;
    private String number;
    private boolean incoming;
    /**
     * Carries the zone, so the time keeps its offset when shown.
     */
    private ZonedDateTime dateTime;
    private AnswerStatus answerStatus;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public ZonedDateTime getDateTime() {
        return dateTime;
    }

    public AnswerStatus getAnswerStatus() {
        return answerStatus;
    }
}
