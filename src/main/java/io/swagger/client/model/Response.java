package io.swagger.client.model;

/**
 * The answer of calls that return nothing but their success.
 */
public class Response {
}
