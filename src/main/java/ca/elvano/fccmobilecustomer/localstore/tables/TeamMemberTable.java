/*
 * Names the local SQLite table and columns for cached team member contacts, and builds its create
 * statement; every data column is text.
 */
package ca.elvano.fccmobilecustomer.localstore.tables;

public class TeamMemberTable {
    public static final String TABLE_NAME = "teamMember";
    /**
     * SQLite assigns this autoincrement key, and ALL_COLUMNS leaves it out.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_EMAIL= "email";

    public static final String[] ALL_COLUMNS = {COLUMN_NAME,COLUMN_TITLE,COLUMN_MOBILE, COLUMN_PHONE,
                                                COLUMN_EMAIL};

    public static String getCreateTableQuery() {
        StringBuffer query = new StringBuffer();
        // If the table already exists, running this statement again does nothing, so existing rows
        // and columns are left untouched.
        query.append("create table if not exists ")
                .append(TABLE_NAME).append("( ")
                .append(COLUMN_ID).append(" integer primary key autoincrement, ")
                .append(COLUMN_NAME).append(" text, ")
                .append(COLUMN_TITLE).append(" text, ")
                .append(COLUMN_MOBILE).append(" text, ")
                .append(COLUMN_PHONE).append(" text, ")
                .append(COLUMN_EMAIL).append(" text);");

        return query.toString();
    }

}
