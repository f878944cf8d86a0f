// Stand-in for the Umeng update SDK's UpdateResponse: details of a newer version (none here).
package com.umeng.update;

public class UpdateResponse {
}
