/*
 * Empty base class that the reply types extend; it declares no fields.
 */
package com.pelteza.api.response;

public class ServerResponse {

}
