/*
 * Translates a numeric result code into a Chinese message suitable for showing to a user. One
 * static lookup, getErrorMsg, runs the code through a single when block of constant branches. It
 * returns the matching text, or a generic unknown-error text when no branch matches. There is no
 * shared state and no required call order, so any Int can be passed at any time.
 */
package com.talmerex.robrtc.utils

/**
 * Holds no instance state; all behaviour lives in the companion object, so callers use
 * XSErrorUtils.getErrorMsg(code) without constructing the class.
 */
class XSErrorUtils {

    companion object {
        /**
         * Pure function of code: the same input always yields the same string. Every Int gets a
         * result, including zero and negative values, because the default is set before the when
         * runs.
         */
        fun getErrorMsg(code: Int): String {
            // Default text meaning unknown error. It is returned untouched whenever the when below
            // finds no equal constant, for example 33209 or 36113, which sit between listed codes
            // but have no branch.
            var errorMsg = "未知错误"
            // The when is used as a statement, so it needs no else branch; each branch only
            // overwrites errorMsg. All branch constants are distinct, so their order in the list
            // does not change which text a code gets.
            when (code) {
                // Codes 30312 to 30327 cover account login, verification codes, passwords and
                // refresh tokens, judging by their texts.
                30312 -> errorMsg = "发送验证次数过多，请次日重试，验证码发送次数过多，今日被锁定，无法再发送，次日会解锁"
                30313 -> errorMsg = "账号未注册，请先注册"
                30314 -> errorMsg = "登录信息已过期或已失效，请退出后重新登录尝试"
                30315 -> errorMsg = "验证码错误或失效，请重试，并在有效期内完成验证"
                30316 -> errorMsg = "用户名或密码错误，请检查用户名和密码是否正确"
                30317 -> errorMsg = "弱密码，请重置密码，通过重置密码功能设置为新的强密码"
                30318 -> errorMsg = "密码错误次数过多，账号已锁定，请次日重试，使用错误密码登录次数过多，今日被锁定，无法再通过密码登录，次日会解锁"
                30319 -> errorMsg = "不支持的验证码类型，请截图反馈"
                // Carries the same text as 30315, so a caller cannot tell these two codes apart
                // from the message alone.
                30320 -> errorMsg = "验证码错误或失效，请重试，并在有效期内完成验证"
                30321 -> errorMsg = "账号已注册，不要重复注册，已注册，直接登录"
                30322 -> errorMsg = "不支持的注册模式"
                30323 -> errorMsg = "原密码错误"
                30324 -> errorMsg = "新密码无效"
                30325 -> errorMsg = "新密码不能与老密码相同"
                30326 -> errorMsg = "参数refreshToken无效，refreshToken格式错误"
                30327 -> errorMsg = "refreshToken已过期或已失效"
                // Like several other texts, this one asks the user to send a screenshot as
                // feedback rather than offering a fix.
                30607 -> errorMsg = "签名无效，请截图反馈"

                // 30798 uses a full-width comma, 30799 an ASCII comma
                30798 -> errorMsg = "系统内部服务请求异常，请截图反馈"
                30799 -> errorMsg = "系统内部服务请求异常,请截图反馈"
                // Reports a duplicate device name under one ProductKey.
                31023 -> errorMsg = "设备名无效，设备名已经存在，一个ProductKey下不允许重复"
                31067 -> errorMsg = "共享二维码Key不存在，请求分享用户重新分享"
                31068 -> errorMsg = "绑定设备不在线，确保已绑定设备在线"
                31069 -> errorMsg = "绑定设备未准备就绪，请截图反馈"
                31493 -> errorMsg = "服务内部请求异常，请截图反馈"
                // 属性管理
                31718 -> errorMsg = "保存属性信息数据太长，超过2k大小，减少保存数据长度"
                32802 -> errorMsg = "参数无效，请检查传参确保有效"
                32803 -> errorMsg = "参数缺失，请检查传参是否都按要求填写"
                32804 -> errorMsg = "系统错误，请截图反馈"
                32805 -> errorMsg = "数据库错误，请截图反馈"
                // The 13-digit requirement is only described to the user here; nothing in this
                // method validates timestamps.
                32806 -> errorMsg = "参数beginTime时间戳无效，请确保beginTime为标准的时间戳（13位）"
                32807 -> errorMsg = "参数endTime时间戳无效，请确保endTime为标准的时间戳（13位）"
                32808 -> errorMsg = "参数beginTime必须小于endTime，确保 beginTime < endTime"
                32809 -> errorMsg = "参数offsetId无效，支持的格式：Z,+/-hhmm,+/-hh,+/-hh:mm，严格按格式要求填写"
                32810 -> errorMsg = "上传M3U8文件失败，请截图反馈"
                32811 -> errorMsg = "创建下载链接失败，请截图反馈"
                32812 -> errorMsg = "录像权限被拒绝，你无权访问视频，请确认分享者是否授予了你视频访问权限"
                // 32813 and 32815 describe different allowed spans between beginTime and endTime:
                // 2 seconds to 24 hours versus 1 to 31 days. The two codes must therefore keep
                // separate texts.
                32813 -> errorMsg = "endTime与beginTime的时间差小于2秒或大于24小时，请按提示修改参数值"
                32814 -> errorMsg = "不是有效的orderBy值，只支持asc和desc，请按提示修改参数值"
                32815 -> errorMsg = "endTime与beginTime的时间差必须介于1~31天，请按提示修改参数值"
                32816 -> errorMsg = "eventIds数组不能为空且长度不超过50，请按提示修改参数值"
                32817 -> errorMsg = "productKey和deviceName为空，iotId必填，请按提示修改参数值"
                32818 -> errorMsg = "iotId为空，productKey和deviceName必填，请按提示修改参数值"
                32819 -> errorMsg = "deviceName[国标]对应的License不存在，请确定设备是否申请了License并已经绑定"
                // OTA升级接口
                33206 -> errorMsg = "OTA包错误，请确认固件升级包是否正确"
                33207 -> errorMsg = "OTA包不存在，请确认是否上传了固件升级包"
                33208 -> errorMsg = "验证任务已存在，验证任务已存在，不能重复创建"
                33210 -> errorMsg = "任务不存在，请确认是否正确创建任务"
                33211 -> errorMsg = "验证设备已存在，验证设备已添加，无需重复添加"
                33212 -> errorMsg = "验证任务不存在，请确认验证任务是否已经正确添加"
                33213 -> errorMsg = "验证任务未结束，请等待结束完成"
                33214 -> errorMsg = "任务已取消，控制台检查对应的ota任务是否已取消"
                33215 -> errorMsg = "验证任务不可取消，验证任务不可取消"
                33216 -> errorMsg = "无可升级版本，升级配额已满或者不符合升级条件，当前无可用的升级版本，可在控制台查看升级任务配置是否覆盖此设备"
                // Shares its text with 31493, so these two codes show identical messages.
                33496 -> errorMsg = "服务内部请求异常，请截图反馈"
                // 商品管理接口
                34406 -> errorMsg = "商品规格不存在，请截图反馈，要求增加新的商品（套餐）规格"
                34407 -> errorMsg = "查询商品异常，请截图反馈"
                34408 -> errorMsg = "购买商品异常，请截图反馈"
                34409 -> errorMsg = "获取订单异常，请确认订单号是否正确"
                34410 -> errorMsg = "订单状态失败，订单未支付成功，检查账户余额是否充足"
                34411 -> errorMsg = "订单状态无效，检查订单是否冻结或过期"
                34412 -> errorMsg = "订单已过期，订单已经过期，建议重新购买"
                34413 -> errorMsg = "订单不存在，建议购买新订单"
                34414 -> errorMsg = "跨租户操作，请确认是否App使用不当"
                // 服务内部错误码
                34696 -> errorMsg = "服务间请求异常，请截图反馈"
                // 场景管理接口
                34910 -> errorMsg = "场景数据存在，用户是否已经有相同条件和动作的场景"
                34911 -> errorMsg = "场景不存在，用户是否已经有相同条件和动作的场景"
                34912 -> errorMsg = "场景触发记录数据不存在，用户是否已经有相同条件和动作的场景"
                // Data-center codes run from 36110 to 36114; 36113 is absent and falls through to
                // the default.
                36110 -> errorMsg = "对应数据中心不存在，检查用户或设备是否已注册或绑定"
                36111 -> errorMsg = "设备许可证不可用，检查传入的iotId或者productKey、deviceName是否正确"
                36112 -> errorMsg = "账户数据中心不存在，确定用户是否注册"
                36114 -> errorMsg = "设备数据中心不存在，确定设备是否是绑定状态"
                // 接口请求错误码
                6221 -> errorMsg = "设备不在线，设备处理离线或休眠状态，要先将设备恢复成在线状态"
                5005 -> errorMsg = "产品不存在或未关联，检查productKey是否正确，检查APP是否已关联产品"
                2062 -> errorMsg = "用户唯一标识符不存在，请检查自有账号体系下的用户OpenId是否存在"
                2065 -> errorMsg = "用户设备没有关联关系，校验用户和设备是否有绑定关系或分享关系"
                2000 -> errorMsg = "请求参数不合法，检查各入参信息是否正确"
                20017 -> errorMsg = "cloudToken不合法，检查cloudToken是否正确或已过期"
                // 200 is a success code, so this method can also yield a success message and is
                // not limited to failures.
                200 -> errorMsg = "请求成功"
                500 -> errorMsg = "服务端错误，请截图反馈"
                503 -> errorMsg = "服务不可用，请截图反馈"
                -10002 -> errorMsg = "网络未连接，请检查网络"
                30105 -> errorMsg = "物模型项标识不能重复，存在物模型标识项重复，检查并修复"
                30113 -> errorMsg = "物模型项标识不存在，请确认该物模型是否未创建，或名称不一致"
                30101 -> errorMsg = "产品名称或型号不允许重复，产品名称重复，换个产品名称"
                30102 -> errorMsg = "当前产品已经发布"
                30103 -> errorMsg = "产品分组名称不允许重复，产品分组名重复，换个分组名"
                30104 -> errorMsg = "分组下有产品，删除失败，分组下已经有产品，不允许删除该分组，建议先清空下该分组下产品，再删除分组"
                30106 -> errorMsg = "当前产品已经量产，无法删除"
                30107 -> errorMsg = "当前产品下测试设备数量已超出限额，请先删除无用的测试设备，再添加。或走正式量产流程获取正式激活码"
                30108 -> errorMsg = "当前产品下存在测试设备，无法删除，请先删除该产品下的所有测试设备，再进行产品删除"
                30109 -> errorMsg = "当前产品下存在相同 DeviceName 设备，无法创建，一个产品下DeviceName要保证唯一"
                30110 -> errorMsg = "该项已在告警规则中使用，无法删除，先删除物模型下的规则，再考虑删除物模型"
                30111 -> errorMsg = "多目设备通道还未配置，不允许发布，先配置多目通道，再发布"
                30112 -> errorMsg = "产品不允许授权给自己，产品只能授权给别人"
                //  证书配置
                30114 -> errorMsg = "苹果消息推送p12证书密码错误，请填写正确的密码，注意密码大小写"
                30115 -> errorMsg = "苹果消息推送p12证书错误，请提供正确的iOS P12证书文件"
                31016 -> errorMsg = "超过最大分组数量限制，检查设备可分组的数量，避免超过最大值。或删除后再新增"
                31017 -> errorMsg = "超出最大分享数量限制，检查设备可分享的数量，避免超过最大值。或删除后再新增"
                31018 -> errorMsg = "设备端许可证令牌不存在，设使用正确的设备三元组重新添加设备"
                31011 -> errorMsg = "激活码已存在，检查productKey、deviceName平台是否已经初始化"
                31014 -> errorMsg = "下载文件异常，下载激活码文件报错，请截图反馈"
                31015 -> errorMsg = "分享的用户不在同一租户下，分享的用户要求在同一个租户下"

                // 激活码管理接口
                30200 -> errorMsg = "可用激活码数量不足以满足分配要求，可用激活码数量不足，请再申请一批"
                30201 -> errorMsg = "可用激活码数量不足以满足投产要求，可用激活码数量不足，请再申请一批"
                30202 -> errorMsg = "可用余额不足，请先充值"
                30203 -> errorMsg = "创建支付订单失败，请截图反馈"
                30220 -> errorMsg = "订单服务正忙，请稍后重试，稍后重试或截图反馈"
                30221 -> errorMsg = "存在未支付带宽订单，请先支付或取消"
                30222 -> errorMsg = "订单状态已发生改变，请刷新查看最新状态"

                30302 -> errorMsg = "账号类型不对"
                30303 -> errorMsg = "账号不是有效的手机号或者邮箱，请填写正确的手机号或者邮箱"
                // 30303, 30304 and 30305 all produce the same invalid phone-or-email text.
                30304 -> errorMsg = "账号不是有效的手机号或者邮箱，请填写正确的手机号或者邮箱"

                30305 -> errorMsg = "账号不是有效的手机号或者邮箱，请填写正确的手机号或者邮箱"
                30306 -> errorMsg = "参数长度超过1024"
                30307 -> errorMsg = "用户名过长"
                30308 -> errorMsg = "输入错误的国家类型"
                30309 -> errorMsg = "无效的密码类型"
                30310 -> errorMsg = "密码无效"
                30329 -> errorMsg = "不是一个有效的JSON字符串，请确保参数为一个标准的JSON字符串"
                30330 -> errorMsg = "accountType不支持该pwdType，accountType与pwdType要匹配，见相关文档说明"
                30331 -> errorMsg = "输入的头像地址不正确"
                30332 -> errorMsg = "nickName长度超过128"
                30333 -> errorMsg = "验证码为空或不是有效的国际冠码，国际冠码，比如：+86"
                // Device-binding codes 31006 to 31010 and gateway codes 31060 to 31065 report
                // binding state and gateway setup problems.
                31006 -> errorMsg = "设备未绑定，先绑定设备，再操作设备"
                31007 -> errorMsg = "激活码不可用，检查填写的信息是否正确"
                31008 -> errorMsg = "绑定令牌过期或不存在，请重新登录绑定"
                31009 -> errorMsg = "仅支持测试设备绑定，正式量产设备不能走测试设备绑定入口"
                31010 -> errorMsg = "设备已绑定，先解绑后绑定"
                31013 -> errorMsg = "上传文件异常，上传激活码文件报错，请截图反馈"
                31060 -> errorMsg = "设备端许可令牌无效，设使用正确的设备三元组重新添加设备"
                31061 -> errorMsg = "网关设备未绑定，请先绑定网关设备"
                31062 -> errorMsg = "不是网关设备，不是网关设备，不能走网关添加入口"
                31063 -> errorMsg = "网关下的子产品不存在，请检查网关子产品"
                31064 -> errorMsg = "网关通道未设置，请设置网关通道"
                31065 -> errorMsg = "设备已被其他用户绑定，请确定该设备的三元组信息是否重复或确认被其他用户绑定"
                // Codes from 100001 concern accessToken validity and mostly ask the user to log in
                // again; 100003 and 100006 have no branch.
                100001 -> errorMsg = "accessToken已经过期，请重新登录"
                100002 -> errorMsg = "用code换取AccessToken值失败，请截图反馈"
                100004 -> errorMsg = "用户改密或解除授权导致AccessToken失效，请重新登录"
                100005 -> errorMsg = "accessToken非法，请重新登录"
                100007 -> errorMsg = "无效的授权码，请重新登录"

                // The largest code handled, a generic system error.
                110000 -> errorMsg = "系统通用错误，请截图反馈"
            }

            // Returns either the matched branch text or the unknown-error default, so the result
            // is never null.
            return errorMsg
        }
    }
}
