/*
 * Holds two lookup tables indexed by enum ordinal. HttpMethod maps GET, PUT, POST, DELETE and
 * PATCH to 1 through 5, and MatchType maps EQUAL, PREFIX, SUFFIX and PART to 1 through 4. Any
 * constant that is not listed keeps 0. Each array is sized from its enum's values(), so adding a
 * constant grows the array rather than causing an index error.
 */
package calvizo.pusna.push.service.api;

// ApiHttpClient の列挙値から switch の分岐番号への対応表
public final class ResultSwitchMap {
    public static final int[] $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$HttpMethod = new int[ApiHttpClient.HttpMethod.values().length];
    public static final int[] $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$MatchType;

    static {
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$HttpMethod[ApiHttpClient.HttpMethod.GET.ordinal()] = 1;
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$HttpMethod[ApiHttpClient.HttpMethod.PUT.ordinal()] = 2;
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$HttpMethod[ApiHttpClient.HttpMethod.POST.ordinal()] = 3;
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$HttpMethod[ApiHttpClient.HttpMethod.DELETE.ordinal()] = 4;
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$HttpMethod[ApiHttpClient.HttpMethod.PATCH.ordinal()] = 5;
        // The MatchType table is allocated inside the static block because its final field has no
        // initializer, and it must exist before the four stores below.
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$MatchType = new int[ApiHttpClient.MatchType.values().length];
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$MatchType[ApiHttpClient.MatchType.EQUAL.ordinal()] = 1;
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$MatchType[ApiHttpClient.MatchType.PREFIX.ordinal()] = 2;
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$MatchType[ApiHttpClient.MatchType.SUFFIX.ordinal()] = 3;
        $SwitchMap$calvizo$pusna$rs$service$api$ApiHttpClient$MatchType[ApiHttpClient.MatchType.PART.ordinal()] = 4;
    }
}
