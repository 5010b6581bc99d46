/*
 * Drives the goods screens under Robolectric against a PostgreSQL database: each test logs in as
 * user 01, opens the 货品资料 tile, seeds or reads rows with sql, and checks both the screens and the
 * tables. next yields the activity a screen started, and returnResult hands that activity's result
 * back to its starter, so each child screen is returned before its parent is checked again.
 * Searches drive the screen: an empty one opens the paged browser, and a long digit string is
 * treated as a barcode.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zalvilio.listadapter.DbAccessAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.imageio.ImageIO;

/** Goods master data (货品资料) and the goods picture, from the Modules tile. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends AppTestBase {
	private Goods openGoods() {
		return openTile(login("01", "01"), "货品资料");
	}

	@Test
	public void searchesAGoodsAndEditsItsSalePrice() throws Exception {
		// Seeds 12 goods: 货品1 to 货品11 with empty barcodes and price 1, then 百事可乐 with a barcode
		// and price 3, inserted last so it has the highest id.
		sql("insert into t_goods (c_goods_name, c_barcode, c_batch_price) select '货品' || i, '', 1 from generate_series(1, 11) i;"
				+ "insert into t_goods (c_goods_name, c_barcode, c_batch_price) values ('百事可乐', '6900000000017', 3)");
		Goods goods = openGoods();
		// Of the 12 inserted only 10 are listed, and the last inserted goods sits at row 9, the
		// bottom of the ten.
		assertEquals("10行", text(goods, R.id.txtSum));		// the 10 newest
		assertEquals("百事可乐", rows(goods).getItemTextByColumnNameInDb(9, "c_goods_name"));

		search(goods, "");		// nothing typed: the paged goods browser
		GoodsSelect browser = next(goods);
		int page = rows(browser).getCount();
		click(browser, R.id.btnNextPage);
		// Uses the same order the browser pages in, goods type then id; for example, with a first
		// page of 10 rows, offset 10 limit 1 is the 11th goods, the first row of page two.
		String first = sql("select c_goods_id from t_goods order by c_goodstype_id, c_goods_id offset " + page + " limit 1");
		assertEquals(first, rows(browser).getItemTextByColumnNameInDb(0, "c_goods_id"));
		tapRow(browser, 0);
		returnResult(goods, browser);
		assertEquals(first, rows(goods).getItemTextByColumnNameInDb(0, "c_goods_id"));

		// The nine digits lie inside 6900000000017 and the eleven generated goods have empty
		// barcodes, so exactly one row is expected.
		search(goods, "000000001");		// a barcode (7 digits or more)
		assertEquals("1行", text(goods, R.id.txtSum));
		search(goods, "可乐");
		assertEquals("1行", text(goods, R.id.txtSum));
		tapRow(goods, 0);
		GoodsOperate operate = next(goods);
		// The stored price 3 is shown with two decimals; the 3.5 entered below becomes 3.50.
		assertEquals("售    价: 3.00", text(operate, R.id.txtBatchPrice));
		click(operate, R.id.btnModiSalePrice);
		answer(operate, "3.5");
		assertEquals("售    价: 3.50", text(operate, R.id.txtBatchPrice));

		click(operate, R.id.btnModiBarcode);
		answer(operate, "6900000000024");		// the main barcode row follows
		// Checks that the new barcode reached t_barcode through c_goods_id, not only the goods
		// row.
		assertEquals("6900000000024", sql("select b.c_barcode from t_barcode b join t_goods g using (c_goods_id) where g.c_goods_name = '百事可乐'"));

		click(operate, R.id.btnCheckRcd);		// 查看盘点记录
		assertEquals("查看盘点记录", text(next(operate), R.id.txtTitle));

		click(operate, R.id.btnGoBack);
		returnResult(goods, operate);
		assertEquals("3.50", rows(goods).getFormatedItemTextByColumnNameInDb(0, "c_batch_price"));
	}

	@Test
	public void addsGoodsFromTheLibraryAndAsNewGoods() throws Exception {
		Goods goods = openGoods();
		// The barcode is in no t_goods row but is in the goods library, so the screen offers to
		// add it, and answer with null accepts.
		search(goods, "6901000000028");		// 矿泉水 of the goods library
		assertEquals("从商品资料库添加新品", toast());
		answer(goods, null);
		// The same adapter object is refilled by later searches, so list is read again after each
		// step below.
		DbAccessAdapter list = rows(goods);
		assertEquals(1, list.getCount());
		assertEquals("矿泉水|瓶|550ml|2.00", list.getItemTextByColumnNameInDb(0, "c_goods_name") + "|" + list.getItemTextByColumnNameInDb(0, "c_goodsunit_name")
				+ "|" + list.getItemTextByColumnNameInDb(0, "c_goods_packspec") + "|" + list.getFormatedItemTextByColumnNameInDb(0, "c_batch_price"));
		assertEquals("6901000000028", sql("select b.c_barcode from t_barcode b join t_goods g using (c_goods_id) where g.c_goods_name = '矿泉水'"));

		search(goods, "6908888888888");		// in no library: a goods named 新品 with the default keys
		// An unknown barcode opens a confirmation screen whose message extra asks whether to add a
		// new goods.
		assertEquals("是否添加新商品!", shadowOf(goods).peekNextStartedActivity().getStringExtra("message"));
		answer(goods, null);
		assertEquals("新品|个|6908888888888", list.getItemTextByColumnNameInDb(0, "c_goods_name") + "|"
				+ list.getItemTextByColumnNameInDb(0, "c_goodsunit_name") + "|" + sql("select c_barcode from t_barcode where c_barcode = '6908888888888'"));

		type(goods, R.id.editText, "饼干");
		click(goods, R.id.btnAddNewGoods);
		NewGoods form = next(goods);
		assertEquals("饼干", text(form, R.id.editGoodsName));
		click(form, R.id.btnModiUnit);		// the unit picker
		DialogItemSelect picker = next(form);
		DbAccessAdapter units = rows(picker);
		// The picker's row order is not fixed by this test, so the 盒 row is found by its name.
		int box = 0;
		while (!units.getItemTextByColumnNameInDb(box, "c_goodsunit_name").equals("盒"))
			box++;
		tapRow(picker, box);
		returnResult(form, picker);
		type(form, R.id.editRetailPrice, "6.5");
		type(form, R.id.editBarcode, "6901000000028");
		// A barcode already held by 矿泉水 is refused with a toast while the form stays open, so a
		// fresh barcode can be typed and OK pressed again.
		click(form, R.id.btnOK);
		assertEquals("该条码已经存在!", toast());
		type(form, R.id.editBarcode, "6909999999999");
		click(form, R.id.btnOK);
		returnResult(goods, form);
		assertEquals(2, list.getCount());
		assertEquals("饼干|盒|6.50", list.getItemTextByColumnNameInDb(1, "c_goods_name") + "|" + list.getItemTextByColumnNameInDb(1, "c_goodsunit_name")
				+ "|" + list.getFormatedItemTextByColumnNameInDb(1, "c_batch_price"));
		assertEquals("6909999999999|1", sql("select b.c_barcode, d.c_depart_id from t_goods g join t_barcode b using (c_goods_id)"
				+ " join t_departgoods d using (c_goods_id) where g.c_goods_name = '饼干'"));
	}

	@Test
	public void theGoodsMenuLeftByBackOpensNothing() throws Exception {
		sql("insert into t_goods (c_goods_name) values ('乌龙茶')");
		Goods goods = openGoods();
		search(goods, "乌龙茶");
		GoodsInfoGo menu = next(longPressRow(goods, 0));
		menu.onBackPressed();		// no choice: RESULT_CANCELED without data
		returnResult(goods, menu);
		// A cancelled menu must start nothing from Goods and must leave the search result as it
		// was.
		assertNull(shadowOf(goods).getNextStartedActivity());
		assertEquals("1行", text(goods, R.id.txtSum));
	}

	@Test
	public void deletesOnlyAGoodsWithoutRecords() throws Exception {
		// 已售茶 gets a t_goodsout line under a new t_docuout document; 未用茶 has no records at all.
		sql("insert into t_goods (c_goods_name) values ('已售茶'), ('未用茶');"
				+ "insert into t_docuout (c_docutype_id, c_shop_id, c_depart_id, c_user_id) values (2, 1, 1, 1);"
				+ "insert into t_goodsout (c_docuout_id, c_goods_id1, c_out_qty)"
				+ " select max(c_docuout_id), (select c_goods_id from t_goods where c_goods_name = '已售茶'), 2 from t_docuout");
		// The id is read before the delete because the edit log is checked by record id after the
		// goods row is gone.
		String unused = sql("select c_goods_id from t_goods where c_goods_name = '未用茶'");
		Goods goods = openGoods();
		search(goods, "用茶");
		search(goods, "售茶");
		tapRow(goods, 0);
		GoodsOperate operate = next(goods);
		click(operate, R.id.btnDelete);
		answer(operate, null);
		// The refusal shows only as a toast; the editor stays open.
		assertEquals("有销售记录，不能删除", toast());
		assertTrue(!operate.isFinishing());

		search(goods, "用茶");
		tapRow(goods, 0);
		operate = next(goods);
		click(operate, R.id.btnDelete);
		answer(operate, null);
		returnResult(goods, operate);
		assertEquals("0行", text(goods, R.id.txtSum));
		assertEquals("已售茶", sql("select string_agg(c_goods_name, ',') from t_goods where c_goods_name like '%茶'"));
		// Each deletion is logged in t_edit_log under the table name 货品资料 with the goods id.
		assertEquals("删除", sql("select c_type from t_edit_log where c_table_name1 = '货品资料' and c_record_id = " + unused));
	}

	@Test
	public void uploadsAGoodsPictureAndDownloadsItBack() throws Exception {
		sql("insert into t_goods (c_goods_name) values ('相框')");
		// Both images are 60 by 40 pixels and differ only in format, so the PNG can only be
		// refused for its type.
		File dir = Files.createTempDirectory("pic").toFile(), jpg = new File(dir, "photo.jpg"), png = new File(dir, "photo.png");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		// The picture screen keeps its image in this file; deleting it first means nothing is
		// cached when the test starts.
		File stored = new File("/sdcard/PHBMSCloud/Goods.jpg");
		stored.delete();
		Goods goods = openGoods();
		search(goods, "相框");
		tapRow(goods, 0);
		GoodsOperate operate = next(goods);
		click(operate, R.id.btnPicture);
		GoodsPicture picture = next(operate);
		assertNotNull(((ImageView) picture.findViewById(R.id.imgGoods)).getDrawable());	// none stored yet: the layout's placeholder
		pick(picture, png);
		assertEquals("请选择jpg文件!", toast());
		pick(picture, jpg);
		click(picture, R.id.btnUpload);
		assertEquals("上传成功!", toast());
		// The stored blob begins with ffd8, the JPEG start-of-image marker.
		assertEquals("ffd8", sql("select encode(substr(c_picture, 1, 2), 'hex') from t_goods_picture where c_goods_id = " + operate.mGoodsId));

		// With the local copy removed, reopening the picture screen must fetch the image from
		// t_goods_picture into the same file.
		stored.delete();
		click(operate, R.id.btnPicture);
		picture = next(operate);
		// Matching MD5 sums show the downloaded file is byte for byte the stored blob.
		assertEquals(sql("select md5(c_picture) from t_goods_picture where c_goods_id = " + operate.mGoodsId),
				HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(stored.toPath()))));
		assertEquals(60, ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.imgGoods)).getDrawable()).getBitmap().getWidth());
		// The folder comes last because File.delete fails on a folder that still holds files.
		for (File f : new File[] { stored, jpg, png, dir })
			f.delete();
	}

	/** 选择图片, and the file manager answers with FILE. */
	private static void pick(GoodsPicture picture, File file) {
		click(picture, R.id.btnSelectPicture);
		ShadowActivity.IntentForResult chooser = shadowOf(picture).getNextStartedActivityForResult();
		// Replies RESULT_OK with the file's URI as data, passing the chooser's own intent so the
		// reply is matched to the screen's request.
		shadowOf(picture).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Runs pending main-looper work so the screen has handled the result before the caller
		// checks toasts.
		idle();
	}
}
