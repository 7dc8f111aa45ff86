/*
 * Immutable summary of contact with one user: the last contact time and the conversation count.
 */
package uk.co.pelmedor.desktop.ui.module.customer.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.desktop.shell.ShellUser;

public record ConversationHistory(
    ZonedDateTime lastContactTime,
    int conversationCount,
    ShellUser conversationUser
) {}
