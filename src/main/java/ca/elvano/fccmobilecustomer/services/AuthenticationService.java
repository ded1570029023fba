/*
 * Declares no members, so it holds no state or behavior.
 */
package ca.elvano.fccmobilecustomer.services;

public class AuthenticationService {
}
