/*
 * Exercises PayQuotes and OrderParser. The pay configuration is a JSON array of pay methods, each
 * with quotation tables that list goods. getMatchingPayItems matches an order's GoodsID and
 * GoodsAmount against every method's goods and returns one JSON string per match, carrying the
 * method id and the goods' price fields. getUniqueGoods lists each goods once across methods, and
 * OrderParser checks an order's fields and copies only the ones it needs.
 */
package cn.jj.combplat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jj.util.model.ValueHolder;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayQuotesTest {

	/**
	 * Goods 7 is sold by two methods with different channel ids, and goods 8 by one. The third
	 * method has no QuotationTable and must be passed over without failing. Numbers are strings
	 * here, while the test reads several with getInt, which JSONObject converts.
	 */
	private static final String PAY_CONF = "[{\"PayMethodID\":\"1301\",\"PayMethodName\":\"Alipay\",\"QuotationTable\":["
			+ "{\"QuotationType\":\"1\",\"GoodsTable\":["
			+ "{\"GoodsID\":\"7\",\"GoodsName\":\"Gold\",\"GoodsAmount\":\"1\",\"MoneyAmount\":\"600\",\"MoneyRate\":\"100\",\"PayChannelID\":\"1025\",\"ShownMoney\":\"6\"},"
			+ "{\"GoodsID\":\"8\",\"GoodsName\":\"Gem\",\"GoodsAmount\":\"2\",\"MoneyAmount\":\"100\",\"MoneyRate\":\"100\",\"PayChannelID\":\"1025\",\"ShownMoney\":\"1\"}]}]},"
			+ "{\"PayMethodID\":\"1318\",\"PayMethodName\":\"WeChat\",\"QuotationTable\":["
			+ "{\"QuotationType\":\"1\",\"GoodsTable\":["
			+ "{\"GoodsID\":\"7\",\"GoodsName\":\"Gold\",\"GoodsAmount\":\"1\",\"MoneyAmount\":\"600\",\"MoneyRate\":\"100\",\"PayChannelID\":\"1035\",\"ShownMoney\":\"6\"}]}]},"
			+ "{\"PayMethodID\":\"1\",\"PayMethodName\":\"Empty\"}]";

	@Test
	public void matchingPayItemsAndUniqueGoods() throws Exception {
		// GoodsID 7 with amount 1 matches in both methods, in configuration order.
		List<String> items = PayQuotes.getMatchingPayItems(PAY_CONF, "{\"GoodsID\":7,\"GoodsAmount\":1}");
		assertEquals(2, items.size());
		JSONObject alipay = new JSONObject(items.get(0));
		assertEquals(1301, alipay.getInt("PayMethodID"));
		assertEquals(600, alipay.getInt("MoneyAmount"));
		assertEquals("1025", alipay.getString("PayChannelID"));
		assertEquals(1318, new JSONObject(items.get(1)).getInt("PayMethodID"));

		// The amount is part of the match: amount 3 matches nothing.
		assertEquals(0, PayQuotes.getMatchingPayItems(PAY_CONF, "{\"GoodsID\":7,\"GoodsAmount\":3}").size());
		List<String> goods = PayQuotes.getUniqueGoods(PAY_CONF);
		// Goods 7 is listed twice but counted once, plus goods 8, which makes 2; the first entry
		// is goods 7 with ShownMoney 6.
		assertEquals(2, goods.size());
		assertEquals(6, new JSONObject(goods.get(0)).getInt("ShownMoney"));
	}

	@Test
	public void malformedPayConfigurationsGiveNothing() {
		// Malformed text and an object instead of an array give empty lists, not exceptions.
		assertEquals(0, PayQuotes.getMatchingPayItems("not json", "{\"GoodsID\":7}").size());
		assertEquals(0, PayQuotes.getUniqueGoods("").size());
		assertEquals(0, PayQuotes.parsePayMethods("{\"a\":1}").size());
	}

	@Test
	public void orderFieldsAreCheckedAndPicked() throws Exception {
		ValueHolder<String> detail = new ValueHolder<String>();
		// Type 1 needs AppOrder, AppOrderSign and AppReqTime. detail then holds only the picked
		// fields, so Extra is dropped.
		assertTrue(OrderParser.parseOrderGoodsByType(
				"{\"GoodsID\":7,\"GoodsAmount\":2,\"AppOrder\":\"o\",\"AppOrderSign\":\"s\",\"AppReqTime\":\"t\",\"Extra\":1}",
				detail, 1));
		JSONObject picked = new JSONObject(detail.getValue());
		assertEquals("o", picked.getString("AppOrder"));
		assertFalse(picked.has("Extra"));

		// Without those fields type 1 fails, while type 2 accepts the same order.
		assertFalse(OrderParser.parseOrderGoodsByType("{\"GoodsID\":7,\"GoodsAmount\":2}", new ValueHolder<String>(), 1));
		assertTrue(OrderParser.parseOrderGoodsByType("{\"GoodsID\":7,\"GoodsAmount\":2}", new ValueHolder<String>(), 2));
		assertFalse(OrderParser.parseOrderGoods("", new ValueHolder<String>()));
		assertFalse(OrderParser.parseOrderGoods("not json", new ValueHolder<String>()));
		// The amount is put before the name: 2 and Gold give "2Gold".
		assertEquals("2Gold", OrderParser.buildGoodsName(null, "{\"GoodsName\":\"Gold\",\"GoodsAmount\":2}"));
		// The second argument comes first, joined to the first by a newline.
		assertEquals("b\na", OrderParser.joinDescription("a", "b"));
	}
}
