// Stand-in for the login service SDK (jd.wjlogin_sdk): the picture captcha of a failed password
// login. The stand-in never asks for one. Not the real SDK.
package jd.wjlogin_sdk.model;

public class PicDataInfo {
}
