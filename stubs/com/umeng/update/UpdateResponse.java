// Stand-in for the Umeng update SDK's UpdateResponse: given with status 0, when a newer version exists
// (the app reads nothing from it).
package com.umeng.update;

public class UpdateResponse {
}
