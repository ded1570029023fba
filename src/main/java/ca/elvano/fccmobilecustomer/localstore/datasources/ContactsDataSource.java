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

/**
 * Reads and writes the fieldOffice and teamMember tables through the database held by DataSource.
 */
public class ContactsDataSource extends DataSource {
	
	public ContactsDataSource(Context context) {
		super(context);
	}
	
	public List<FieldOffice> getAllFieldOffices() {
		// The indexes below follow the column order of FieldOfficeTable.ALL_ROWS, 0 to 10.
		// Reordering that array shifts every field read here.
		Cursor cursor = database.query("fieldOffice",
				FieldOfficeTable.ALL_ROWS, null, null, null, null, null);
		List<FieldOffice> resultList = new ArrayList<FieldOffice>();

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
				fieldOffice.setLatitude(cursor.getDouble(8));
				fieldOffice.setLongitude(cursor.getDouble(9));
				fieldOffice.setPhoneAreaCode(cursor.getString(10));
				resultList.add(fieldOffice);
			}
		} finally {
			// Closed in finally so a failing read does not leak the cursor.
			cursor.close();
		}

		return resultList;
	}
	
	public List<TeamMember> getAllTeamMembers() {
		// Indexes 0 to 4 follow TeamMemberTable.ALL_ROWS: name, title, mobile, phone, email.
		Cursor cursor = database.query("teamMember",
				TeamMemberTable.ALL_ROWS, null, null, null, null, null);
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
		// Keys must match the fieldOffice column names. Nothing here checks for an existing
		// office, so saving the same one twice adds a second row unless the table forbids it.
		values.put("location_name", fieldOffice.getLocationName());
		values.put("address", fieldOffice.getAddress());
		values.put("city", fieldOffice.getCity());
		values.put("province", fieldOffice.getProvince());
		values.put("postal_code", fieldOffice.getPostalCode());
		values.put("phone_number", fieldOffice.getPhoneNumber());
		values.put("email", fieldOffice.getEmail());
		values.put("office_hours", fieldOffice.getOfficeHours());
		values.put("latitude", fieldOffice.getLatitude());
		values.put("longitude", fieldOffice.getLongitude());
		values.put("phone_area_code", fieldOffice.getPhoneAreaCode());
		database.insert("fieldOffice", null, values);
	}
	
	public void saveTeamMember(TeamMember teamMember) {
		ContentValues values = new ContentValues();
		// Keys must match the teamMember column names. As with offices, duplicates are not checked
		// here.
		values.put("name", teamMember.getName());
		values.put("title", teamMember.getTitle());
		values.put("mobile", teamMember.getMobile());
		values.put("phone", teamMember.getPhone());
		values.put("email", teamMember.getEmail());
		database.insert("teamMember", null, values);
	}

	/**
	 * A null where clause deletes every row, clearing both tables but keeping them.
	 */
	public void deleteAllContacts() {
		database.delete("teamMember", null, null);
		database.delete("fieldOffice", null, null);
	}
}
