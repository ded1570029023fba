package ca.elvano.fccmobilecustomer.models;

/**
 * This is the domain class for Mobile Authentication Response contract.
 */
public abstract class MobileAuthenticationResponse {

    /**
     * Private with no accessor, so subclasses such as MultiFactorChallenge cannot read type.
     */
    private String type;

}
