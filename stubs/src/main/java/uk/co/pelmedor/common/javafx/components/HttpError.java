// Stands in for the maker's HttpError: one failed service call (status, call title, message) in the shell's error list.
package uk.co.pelmedor.common.javafx.components;

import com.dlsc.retrofitfx.HttpStatusCode;

public record HttpError(HttpStatusCode statusCode, String title, String message) {
}
