/*
 * Builds the app's SQLite schema with ORMLite the first time the database is opened, then seeds
 * it. onCreate creates the five entity tables, adds the history columns with raw ALTER TABLE
 * statements, and writes one settings row and two template rows through the DAOs that the getters
 * below return. Callers obtain those DAOs from this helper rather than building their own.
 */
package com.welveto.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welveto.bean.CityBean;
import com.welveto.bean.NeedMessage;
import com.welveto.bean.Product;
import com.welveto.module.setting.model.SettingBean;
import com.welveto.module.webapp.model.WebAppTemplate;

import java.sql.SQLException;

/**
 * The app's database: city (areas from the server), setting (row 1 holds the switches),
 * webapp templates (the app's own, written here), and product / needmessage, which also carry
 * the browse-history columns (productId / messageId, userId) read by raw SQL.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * The file name and version go to the open helper, which runs onCreate only when no database
	 * file with this name exists yet.
	 */
	private static final String DATABASE_NAME = "miaomutong.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Every table is created before the ALTER statements and the inserts below, because
			// both fail on a table that does not exist yet.
			TableUtils.createTable(connectionSource, CityBean.class);
			TableUtils.createTable(connectionSource, SettingBean.class);
			TableUtils.createTable(connectionSource, WebAppTemplate.class);
			TableUtils.createTable(connectionSource, Product.class);
			TableUtils.createTable(connectionSource, NeedMessage.class);
			// The table names product and needmessage must match the names ORMLite gave the
			// Product and NeedMessage tables just above, or these statements fail.
			db.execSQL("ALTER TABLE product ADD COLUMN productId INTEGER");
			db.execSQL("ALTER TABLE product ADD COLUMN userId INTEGER");
			db.execSQL("ALTER TABLE needmessage ADD COLUMN messageId INTEGER");
			db.execSQL("ALTER TABLE needmessage ADD COLUMN userId INTEGER");
			// 默认设置：全部开启
			SettingBean setting = new SettingBean();
			setting.setPush(true);
			setting.setPhoneMsg(true);
			setting.setVoice(true);
			setting.setShock(true);
			// The settings row is written only here, once, so it is the first row in its table,
			// with all four switches on.
			getSettingDao().create(setting);
			// 微官网模板：本地自带（预览图按模板id取本次构建的资源），VIP专享的只有VIP会员可选
			getWebDao().create(new WebAppTemplate(1, "简约模板", "简洁大方，展示出售和求购信息", false,
					"http://www.webtemplate-host.example/portal/template1.jsp"));
			// Template ids 1 and 2 pick rows 0 and 1 of WebAppTemplate's preview-image table
			// through id - 1 (id 2 reads the second pair), so each template added here needs its
			// own pair there.
			getWebDao().create(new WebAppTemplate(2, "商务模板", "企业风格，突出公司介绍和联系方式", true,
					"http://www.webtemplate-host.example/portal/template2.jsp"));
		} catch (SQLException e) {
			// onCreate cannot throw a checked exception, so an SQLException is rethrown unchecked
			// and escapes the call that opened the database.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public Dao<CityBean, Integer> getCityDao() throws SQLException {
		return getDao(CityBean.class);
	}

	public Dao<SettingBean, Integer> getSettingDao() throws SQLException {
		return getDao(SettingBean.class);
	}

	public Dao<WebAppTemplate, Integer> getWebDao() throws SQLException {
		return getDao(WebAppTemplate.class);
	}
}
