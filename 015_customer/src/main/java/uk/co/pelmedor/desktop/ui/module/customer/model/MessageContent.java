/*
 * Immutable pair of message text and its attached files.
 */
package uk.co.pelmedor.desktop.ui.module.customer.model;

import java.io.File;
import java.util.List;

public record MessageContent(String content, List<File> attachments) {}
