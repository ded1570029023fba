/*
 * Names the local SQLite table and columns that cache field office contact and location details,
 * and builds the statement that creates that table. Callers use the column constants in queries
 * and ALL_COLUMNS for the data columns, and run getCreateTableQuery when the database is set up.
 */
package ca.elvano.fccmobilecustomer.localstore.tables;

public class FieldOfficeTable {
    public static final String TABLE_NAME = "fieldOffice";
    /**
     * SQLite fills this row key itself. ALL_COLUMNS leaves it out, so projections or inserts built
     * from that array never read or set it.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LOCATION_NAME = "location_name";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_PROVINCE = "province";
    public static final String COLUMN_POSTAL_CODE = "postal_code";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_OFFICE_HOURS = "office_hours";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_PHONE_AREA_CODE = "phone_area_code";

    /**
     * The data columns appear in the same order as in the create statement, without _id.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_LOCATION_NAME,COLUMN_ADDRESS,COLUMN_CITY, COLUMN_PROVINCE,
                                                COLUMN_POSTAL_CODE, COLUMN_PHONE_NUMBER, COLUMN_EMAIL,
                                                COLUMN_OFFICE_HOURS, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_PHONE_AREA_CODE };

    public static String getCreateTableQuery() {
        StringBuffer query = new StringBuffer();
        // Because of "if not exists", running this against an existing table does nothing, so
        // cached rows and existing columns are left as they are. Latitude and longitude are real
        // columns. Every other column is text, including postal code and phone area code, so
        // leading zeros are kept.
        query.append("create table if not exists ")
                .append(TABLE_NAME).append("( ")
                .append(COLUMN_ID).append(" integer primary key autoincrement, ")
                .append(COLUMN_LOCATION_NAME).append(" text, ")
                .append(COLUMN_ADDRESS).append(" text, ")
                .append(COLUMN_CITY).append(" text, ")
                .append(COLUMN_PROVINCE).append(" text, ")
                .append(COLUMN_POSTAL_CODE).append(" text, ")
                .append(COLUMN_PHONE_NUMBER).append(" text, ")
                .append(COLUMN_EMAIL).append(" text,")
                .append(COLUMN_OFFICE_HOURS).append(" text,")
                .append(COLUMN_LATITUDE).append(" real,")
                .append(COLUMN_LONGITUDE).append(" real,")
                .append(COLUMN_PHONE_AREA_CODE).append(" text);");

        return query.toString();
    }

}
