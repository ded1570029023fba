package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class PhoneRegion implements Serializable {

    private String region;

    public String getRegion() {
        return region;
    }
}
