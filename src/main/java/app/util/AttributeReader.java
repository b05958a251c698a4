/*
 * Reads typed values from a layout AttributeSet, accepting either a literal value or a reference
 * to a resource. Each method first asks for the attribute's resource id with 0 as the fallback. A
 * result of 0 means the attribute is literal or absent, and the AttributeSet's own typed getter is
 * used with the caller's default. Any other id is resolved through the given Resources.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.util.AttributeSet;

@TargetApi(4)
public class AttributeReader {

    /**
     * boolean型の属性値を抽出します。
     * <p/>
     * 参照されたリソースのboolean値を抽出します。
     *
     * @param resources Activityが保持している<code>Resources</code>
     * @param attr 属性値のコレクション
     * @param nsUri 名前空間のURI
     * @param name 属性名
     * @param defaultValue 該当する属性がなかった場合に返す値
     * @return resources.getBoolean()の値またはデフォルト値
     */
    public static boolean getBooleanAttribute(Resources resources, AttributeSet attr,
            String nsUri, String name, boolean defaultValue) {
        // getAttributeResourceValue returns the fallback 0 when the attribute is missing or is not
        // a reference, and Android never assigns 0 as a resource id, so 0 safely means not a
        // reference.
        int resourceId = attr.getAttributeResourceValue(nsUri, name, 0);
        if (resourceId == 0) {
            // An absent attribute reaches this branch and returns defaultValue.
            return attr.getAttributeBooleanValue(nsUri, name, defaultValue);
        } else {
            // A reference is trusted to point at a boolean resource; Resources throws if the id
            // cannot be resolved as one.
            return resources.getBoolean(resourceId);
        }
    }

    /**
     * color型の属性値を抽出します。
     * <p/>
     * 直接指定された場合と、参照をされている場合に応じて、適切に処理をした結果を返します。
     *
     * @param resources Activityが保持している<code>Resources</code>
     * @param attr 属性のコレクション
     * @param nsUri 名前空間のURI
     * @param name 属性名
     * @param defaultValue デフォルトの色を指定します。
     * @return カラーアトリビュートが示す色（参照の場合はresources.getColor()の値）
     */
    public static int getColorAttribute(Resources resources, AttributeSet attr, String nsUri,
            String name, int defaultValue) {
        int attrResourceId = attr.getAttributeResourceValue(nsUri, name, 0);
        if (attrResourceId == 0) {
            return attr.getAttributeIntValue(nsUri, name, defaultValue);
        } else {
            return resources.getColor(attrResourceId);
        }
    }

    /**
     * 整数型の属性値を抽出します。
     * <p/>
     * 参照の場合、参照されたリソースの値を返します (R.integerなど）。
     */
    public static int getIntegerAttribute(Resources resources, AttributeSet attr, String nsUri,
            String name, int defaultValue) {
        int attrResourceId = attr.getAttributeResourceValue(nsUri, name, 0);
        if (attrResourceId == 0) {
            return attr.getAttributeIntValue(nsUri, name, defaultValue);
        } else {
            return resources.getInteger(attrResourceId);
        }
    }

    /**
     * 文字列型の属性値を抽出します。
     * <p/>
     * 直接指定の場合は属性値をそのまま返します。 参照の場合は文字列リソースを返します。
     */
    public static String getStringAttribute(Resources resources, AttributeSet attr, String nsUri,
            String name) {
        int resourceId = attr.getAttributeResourceValue(nsUri, name, 0);
        if (resourceId == 0) {
            // There is no default here: an absent attribute returns null.
            return attr.getAttributeValue(nsUri, name);
        } else {
            return resources.getString(resourceId);
        }
    }

}
