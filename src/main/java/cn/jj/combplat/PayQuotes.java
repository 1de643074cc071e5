/*
 * Parses a JSON array of pay methods, each holding a "QuotationTable" array whose quotations hold
 * a "GoodsTable" array, and derives flat lists from it. PayMethod, Quotation and Goods only wrap a
 * JSONObject and re-read the nested arrays on every getter call, so nothing is cached between
 * calls. Both public queries look only at the first quotation of each pay method and identify
 * goods by the pair GoodsID and GoodsAmount: getMatchingPayItems returns one normalized payload
 * per pay method offering the wanted goods, and getUniqueGoods returns each distinct goods once.
 * Parse errors are printed and leave whatever was read before them.
 */
package cn.jj.combplat;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay quotation parsing and filtering utilities.
 */
public class PayQuotes {

    /**
     * Turns the numeric fields, which arrive as strings in the map, into JSON ints via optInt, so
     * "600" becomes 600 while a missing, empty or non-numeric value becomes 0; names, scheme
     * contents and PayChannelID stay strings. A null map gives "{}".
     */
    private static String toNormalizedJson(Map<String, String> map){
        if(map == null){
            return new JSONObject().toString();
        }
        JSONObject js = new JSONObject(map);
        try{
            js.put("PayMethodID", js.optInt("PayMethodID"));
            js.put("QuotationType", js.optInt("QuotationType"));
            js.put("GoodsID", js.optInt("GoodsID"));
            js.put("GoodsAmount", js.optInt("GoodsAmount"));
            js.put("MoneyType", js.optInt("MoneyType"));
            js.put("MoneyAmount", js.optInt("MoneyAmount"));
            js.put("ECASchemeID", js.optInt("ECASchemeID"));
            js.put("AppSchemeID", js.optInt("AppSchemeID"));
            js.put("MoneyRate", js.optInt("MoneyRate"));
        }catch(JSONException e){
            e.printStackTrace();
        }
        return js.toString();
    }

    /**
     * Parse pay method list from JSON.
     * @param json JSON string.
     * @return list of PayMethod items.
     */
    public static List<PayMethod> parsePayMethods(String json){
        // Invalid array text leaves this list empty; an element that is not an object stops
        // parsing, but the pay methods built before it are still returned.
        List<PayMethod> list = new ArrayList<>();
        if(CommonUtil.isNullOrEmpty(json)){
            return list;
        }
        try{
            JSONArray js = new JSONArray(json);
            for(int i=0; i<js.length(); ++i){
                JSONObject jo = js.getJSONObject(i);
                list.add(new PayMethod(jo));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Filter purchase options by the given goods.
     * @param purchases JSON array of PayMethod.
     * @param goods JSON object of the wanted goods.
     * @return normalized JSON payloads for matched goods.
     */
    public static List<String> getMatchingPayItems(String purchases, String goods){
        List<String> list = new ArrayList<>();
        if(CommonUtil.isNullOrEmpty(purchases)){
            return list;
        }
        List<PayMethod> payMethods = parsePayMethods(purchases);
        for(int i=0; i<payMethods.size(); ++i){
            PayMethod payMethod = payMethods.get(i);
            // Pay methods with no or an empty QuotationTable give null here and are skipped; later
            // quotations are never examined.
            Quotation quotation = payMethod.getFirstQuotation();
            if(quotation == null){
                continue;
            }
            String payMethodId = payMethod.getPayMethodId();
            String payMethodName = payMethod.getPayMethodName();
            String quotationType = quotation.getQuotationType();
            List<Goods> currentGoods = quotation.getGoodsList();
            for(int j=0; j<currentGoods.size(); ++j){
                Goods g = currentGoods.get(j);
                // g.json is serialized back to text because isSameGoods compares two JSON strings.
                if(isSameGoods(goods, g.json.toString())){
                    Map<String ,String> dataMap = new HashMap<>();
                    dataMap.put("PayMethodID", payMethodId);
                    dataMap.put("PayMethodName", payMethodName);
                    dataMap.put("QuotationType", quotationType);
                    // Goods.getString returns "" for absent keys, so a missing numeric field ends
                    // up as 0 after normalization.
                    dataMap.put("GoodsID", g.getString("GoodsID"));
                    dataMap.put("GoodsName", g.getString("GoodsName"));
                    dataMap.put("GoodsAmount", g.getString("GoodsAmount"));
                    dataMap.put("MoneyType", g.getString("MoneyType"));
                    dataMap.put("MoneyName", g.getString("MoneyName"));
                    dataMap.put("MoneyAmount", g.getString("MoneyAmount"));
                    dataMap.put("ECASchemeID", g.getString("ECASchemeID"));
                    dataMap.put("ECASchemeContent", g.getString("ECASchemeContent"));
                    dataMap.put("AppSchemeID", g.getString("AppSchemeID"));
                    dataMap.put("AppSchemeContent", g.getString("AppSchemeContent"));
                    dataMap.put("MoneyRate", g.getString("MoneyRate"));
                    dataMap.put("PayChannelID", g.getString("PayChannelID"));
                    list.add(toNormalizedJson(dataMap));
                    // Stops at the first matching goods, so each pay method contributes at most
                    // one payload; three pay methods offering the goods give three entries.
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Linear scan of the collected list, which makes getUniqueGoods quadratic in the number of
     * goods.
     */
    private static boolean containsGoods(List<String> list, String goods){
        boolean ret = false;
        for(String s : list){
            if(isSameGoods(goods, s)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Collects each distinct goods (by id and amount) of all pay methods.
     * @param purchases JSON array of PayMethod.
     * @return JSON strings with id, name, amount and shown money of the goods.
     */
    public static List<String> getUniqueGoods(String purchases){
        List<String> ret = new ArrayList<>();
        if(CommonUtil.isNullOrEmpty(purchases)){
            return ret;
        }
        List<PayMethod> payMethods = parsePayMethods(purchases);
        for(int i=0; i<payMethods.size(); ++i){
            PayMethod payMethod = payMethods.get(i);
            Quotation q = payMethod.getFirstQuotation();
            if(q == null){
                continue;
            }
            List<Goods> goods = q.getGoodsList();
            for(int j=0; j<goods.size(); ++j){
                Goods g = goods.get(j);
                JSONObject goodsJson = g.json;
                // Keeps only id, name, amount and ShownMoney, with missing ints defaulting to 0
                // and the name to "" as passed to JsonUtils.
                JSONObject uniqueGoods = new JSONObject();
                try{
                    uniqueGoods.put("GoodsID", JsonUtils.getInt(goodsJson, "GoodsID", 0));
                    uniqueGoods.put("GoodsName", JsonUtils.getString(goodsJson, "GoodsName", ""));
                    uniqueGoods.put("GoodsAmount", JsonUtils.getInt(goodsJson, "GoodsAmount", 0));
                    uniqueGoods.put("ShownMoney", JsonUtils.getInt(goodsJson, "ShownMoney", 0));
                }catch(JSONException e){
                    e.printStackTrace();
                }
                String goodsText = uniqueGoods.toString();
                // Deduplication uses id and amount only, so if goods 5 with amount 10 appear under
                // two pay methods with different ShownMoney, only the first one seen is kept.
                if(!containsGoods(ret, goodsText)){
                    ret.add(goodsText);
                }
            }
        }
        return ret;
    }

    /**
     * Only id and amount are compared; other fields such as price or name do not affect matching.
     * When both sides lack GoodsID and GoodsAmount, both read as "" and count as the same goods.
     */
    private static boolean isSameGoods(String g1, String g2){
        String goodsId = JsonUtils.getString(g1, "GoodsID", "");
        String goodsAmount = JsonUtils.getString(g1, "GoodsAmount", "");
        return goodsId.equals(JsonUtils.getString(g2, "GoodsID", "")) && goodsAmount.equals(JsonUtils.getString(g2, "GoodsAmount", ""));
    }

    /**
     * Pay method entry.
     */
    public static class PayMethod{
        public static String[] KEYS = new String[]{
            "PayMethodID",
            "PayMethodName",
            "QuotationTable"
        };
        /**
         * May be null; every getter checks it and falls back to "" or an empty list.
         */
        public JSONObject json;
        /**
         * @param jo JSONObject for PayMethod.
         */
        public PayMethod(JSONObject jo){
            json = jo;
        }
        /**
         * @return pay method id.
         */
        public String getPayMethodId(){
            if(json == null){
                return "";
            }
            return JsonUtils.getString(json, "PayMethodID", "");
        }
        /**
         * @return pay method name.
         */
        public String getPayMethodName(){
            if(json == null){
                return "";
            }
            return JsonUtils.getString(json, "PayMethodName", "");
        }
        /**
         * @return list of quotations.
         */
        public List<Quotation> getQuotations(){
            List<Quotation> list = new ArrayList<>();
            if(json == null){
                return list;
            }
            try{
                // A missing or non-array QuotationTable throws here and is caught, giving an empty
                // list; a non-object element keeps only the quotations read before it.
                JSONArray js = json.getJSONArray("QuotationTable");
                for(int i=0; i<js.length(); ++i){
                    JSONObject jo = js.getJSONObject(i);
                    list.add(new Quotation(jo));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return list;
        }
        /**
         * @return first quotation or null.
         */
        public Quotation getFirstQuotation(){
            // Builds the whole quotation list just to take element 0.
            List<Quotation> q = getQuotations();
            if(q.isEmpty()){
                return null;
            }
            return q.get(0);
        }
    }

    /**
     * Quotation entry with goods list.
     */
    public static class Quotation{
        public static String[] KEYS = new String[]{
                "QuotationType",
                "GoodsTable"
        };
        public JSONObject json;
        /**
         * @param jo JSONObject for Quotation.
         */
        public Quotation(JSONObject jo){
            json = jo;
        }
        /**
         * @return quotation type.
         */
        public String getQuotationType(){
            if(json == null){
                return "";
            }
            return JsonUtils.getString(json, "QuotationType", "");
        }
        /**
         * @return list of goods.
         */
        public List<Goods> getGoodsList(){
            List<Goods> list = new ArrayList<>();
            if(json == null){
                return list;
            }
            try{
                // Same failure handling as getQuotations: an absent GoodsTable gives an empty
                // list, a non-object entry truncates it.
                JSONArray js = json.getJSONArray("GoodsTable");
                for(int i=0; i<js.length(); ++i){
                    JSONObject jo = js.getJSONObject(i);
                    list.add(new Goods(jo));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * Goods entry wrapper.
     */
    public static class Goods{
        public static String[] KEYS = new String[]{
            "GoodsID",
            "GoodsName",
            "GoodsAmount",
            "MoneyType",
            "MoneyName",
            "MoneyAmount",
            "MoneyRate",
            "ECASchemeID",
            "ECASchemeContent",
            "AppSchemeID",
            "AppSchemeContent",
            "PayChannelID",
            "ShownMoney"
        };
        public JSONObject json;
        /**
         * @param json JSONObject for Goods.
         */
        public Goods(JSONObject json){
            this.json = json;
        }
        /**
         * Returns "" for a null wrapped object or an empty key rather than throwing.
         */
        public String getString(String key){
            if(json == null || CommonUtil.isNullOrEmpty(key)){
                return "";
            }
            return JsonUtils.getString(json, key, "");
        }
    }
}
