// Stand-in for the Facebook SDK's GraphResponse: handed to a Graph request's callback; the app
// reads nothing from it.
package com.facebook;

public class GraphResponse {
}
