/*
 * Immutable chat message carrying its timestamp, text and the remote, local and observing users.
 */
package uk.co.pelmedor.desktop.ui.module.customer.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.desktop.shell.ShellUser;

public record ChatMessage(
    ZonedDateTime time,
    ShellUser remoteUser,
    ShellUser localUser,
    ShellUser observerUser,
    String content
) {}
