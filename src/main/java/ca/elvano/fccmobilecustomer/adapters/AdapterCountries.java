/*
 * Spinner adapter over a list of countries that uses the platform's simple_spinner_dropdown_item
 * layout for both the closed view and the dropdown rows; as with any ArrayAdapter, each row shows
 * its CountryDto's toString.
 */
package ca.elvano.fccmobilecustomer.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import ca.elvano.fccmobilecustomer.models.CountryDto;

import java.util.List;

public class AdapterCountries extends ArrayAdapter<CountryDto> {

    public AdapterCountries(Context context, List<CountryDto> countryDtos) {
        super(context, android.R.layout.simple_spinner_dropdown_item, countryDtos);

        //layout
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
