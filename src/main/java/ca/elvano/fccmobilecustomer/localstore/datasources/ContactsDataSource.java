/*
 * Reads and writes field office and team member rows through the database handle inherited from
 * DataSource. Reads map cursor columns to model setters and writes map model getters to
 * ContentValues. Each read returns every row of its table, unfiltered and in the order the query
 * gives back. Each save inserts one row per call, and deleteAllContacts empties both tables.
 */
package ca.elvano.fccmobilecustomer.localstore.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ca.elvano.fccmobilecustomer.localstore.tables.FieldOfficeTable;
import ca.elvano.fccmobilecustomer.localstore.tables.TeamMemberTable;
import ca.elvano.fccmobilecustomer.models.FieldOffice;
import ca.elvano.fccmobilecustomer.models.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class ContactsDataSource extends DataSource {
	
	public ContactsDataSource(Context context) {
		super(context);
	}
	
	public List<FieldOffice> getAllFieldOffices() {
		// The indexes below follow the column order of FieldOfficeTable.ALL_COLUMNS, 0 to 10.
		// Reordering that array shifts every field read here.
		Cursor cursor = database.query(FieldOfficeTable.TABLE_NAME,
				FieldOfficeTable.ALL_COLUMNS, null, null, null, null, null);
		// An empty table gives an empty list, never null.
		List<FieldOffice> resultList = new ArrayList<FieldOffice>();

		// The finally block closes the cursor even if reading or mapping a row throws.
		try {
			FieldOffice fieldOffice;

			while (cursor.moveToNext()) {
				fieldOffice = new FieldOffice();
				fieldOffice.setLocationName(cursor.getString(0));
				fieldOffice.setAddress(cursor.getString(1));
				fieldOffice.setCity(cursor.getString(2));
				fieldOffice.setProvince(cursor.getString(3));
				fieldOffice.setPostalCode(cursor.getString(4));
				fieldOffice.setPhoneNumber(cursor.getString(5));
				fieldOffice.setEmail(cursor.getString(6));
				fieldOffice.setOfficeHours(cursor.getString(7));
				// Latitude and longitude are the only columns read as numbers; every other field
				// is read as text.
				fieldOffice.setLatitude(cursor.getDouble(8));
				fieldOffice.setLongitude(cursor.getDouble(9));
				fieldOffice.setPhoneAreaCode(cursor.getString(10));
				resultList.add(fieldOffice);
			}
		} finally {
			cursor.close();
		}

		return resultList;
	}
	
	public List<TeamMember> getAllTeamMembers() {
		// Indexes 0 to 4 follow TeamMemberTable.ALL_COLUMNS: name, title, mobile, phone, email.
		Cursor cursor = database.query(TeamMemberTable.TABLE_NAME,
				TeamMemberTable.ALL_COLUMNS, null, null, null, null, null);
		List<TeamMember> resultList = new ArrayList<TeamMember>();

		try {
			TeamMember teamMember;

			while (cursor.moveToNext()) {
				teamMember = new TeamMember();
				teamMember.setName(cursor.getString(0));
				teamMember.setTitle(cursor.getString(1));
				teamMember.setMobile(cursor.getString(2));
				teamMember.setPhone(cursor.getString(3));
				teamMember.setEmail(cursor.getString(4));
				resultList.add(teamMember);
			}
		} finally {
			cursor.close();
		}

		return resultList;
	}

	public void saveFieldOffice(FieldOffice fieldOffice) {
		ContentValues values = new ContentValues();
		// Nothing here checks for an existing office, so saving the same one twice adds a second row
		// unless the table forbids it.
		values.put(FieldOfficeTable.COLUMN_LOCATION_NAME, fieldOffice.getLocationName());
		values.put(FieldOfficeTable.COLUMN_ADDRESS, fieldOffice.getAddress());
		values.put(FieldOfficeTable.COLUMN_CITY, fieldOffice.getCity());
		values.put(FieldOfficeTable.COLUMN_PROVINCE, fieldOffice.getProvince());
		values.put(FieldOfficeTable.COLUMN_POSTAL_CODE, fieldOffice.getPostalCode());
		values.put(FieldOfficeTable.COLUMN_PHONE_NUMBER, fieldOffice.getPhoneNumber());
		values.put(FieldOfficeTable.COLUMN_EMAIL, fieldOffice.getEmail());
		values.put(FieldOfficeTable.COLUMN_OFFICE_HOURS, fieldOffice.getOfficeHours());
		values.put(FieldOfficeTable.COLUMN_LATITUDE, fieldOffice.getLatitude());
		values.put(FieldOfficeTable.COLUMN_LONGITUDE, fieldOffice.getLongitude());
		values.put(FieldOfficeTable.COLUMN_PHONE_AREA_CODE, fieldOffice.getPhoneAreaCode());
		// The nullColumnHack argument can be null because values always holds eleven keys, even
		// when some getters return null.
		database.insert(FieldOfficeTable.TABLE_NAME, null, values);
	}
	
	public void saveTeamMember(TeamMember teamMember) {
		ContentValues values = new ContentValues();
		// As with offices, duplicates are not checked here.
		values.put(TeamMemberTable.COLUMN_NAME, teamMember.getName());
		values.put(TeamMemberTable.COLUMN_TITLE, teamMember.getTitle());
		values.put(TeamMemberTable.COLUMN_MOBILE, teamMember.getMobile());
		values.put(TeamMemberTable.COLUMN_PHONE, teamMember.getPhone());
		values.put(TeamMemberTable.COLUMN_EMAIL, teamMember.getEmail());
		// Five keys are always present, so the null nullColumnHack is never needed.
		database.insert(TeamMemberTable.TABLE_NAME, null, values);
	}

	public void deleteAllContacts() {
		// A null where clause deletes every row; team members are cleared before field offices.
		database.delete(TeamMemberTable.TABLE_NAME, null, null);
		database.delete(FieldOfficeTable.TABLE_NAME, null, null);
	}
}
