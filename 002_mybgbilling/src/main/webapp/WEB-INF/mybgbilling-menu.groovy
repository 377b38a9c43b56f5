// The menu of a contract (the variable "contract"); titles are keys of the msg bundle.
menu {
    title = 'menu.root'
    children = [
        menu { title = 'menu.news'; page = 'kernel/news' },
        menu { title = 'menu.balance'; page = 'kernel/balance' },
        menu { title = 'menu.limit'; page = 'kernel/limit' },
        menu { title = 'menu.parameters'; page = 'kernel/parameters' },
        menu { title = 'menu.subContracts'; page = 'kernel/subContracts' },
        menu { title = 'menu.notes'; page = 'kernel/notes' },
        menu { title = 'menu.contractCards'; page = 'kernel/contractCards' },
        menu { title = 'password.title'; page = 'kernel/password' },
        menu { title = 'menu.license'; module = 'license'; page = 'modules/license/license' },
        menu { title = 'menu.megogo'; module = 'megogo'; page = 'modules/megogo/megogo' },
        menu { title = 'menu.rentsoft'; module = 'rentsoft'; page = 'modules/rentsoft/rentsoft' },
        menu { title = 'menu.softline'; module = 'softline'; page = 'modules/softline/softline' },
        menu { title = 'menu.status'; page = 'kernel/status' },
        menu { title = 'menu.tariff'; page = 'kernel/tariff' },
        menu { title = 'menu.tariffOptions'; page = 'kernel/tariffOptions' },
        menu { title = 'menu.actions'; page = 'kernel/actions' },
        menu { title = 'menu.bonus'; page = 'plugins/bonus/bonus' },
        // One item per installed Internet module; a module the contract lacks becomes its activation page.
        menu { module = 'inet'; page = 'modules/inet/inet' },
        menu { title = 'menu.helpdesk'; page = 'plugins/helpdesk/helpdesk'; badge = '#{helpdeskBean.unreadTopicCount}'; badgeUpdate = '#{helpdeskBean.populateTopics()}' },
        menu { title = 'menu.notification'; page = 'plugins/notification/notification'; badge = '#{notificationBean.unreadCount}'; badgeUpdate = '#{notificationBean.populate()}' },
        menu { title = 'menu.dispatch'; page = 'plugins/dispatch/dispatch' },
        menu { title = 'menu.documents'; page = 'plugins/documents/documents' },
        menu { title = 'menu.payment'; page = 'kernel/payment' },
        // service modules: one item per module of the name installed on the contract
        menu { module = 'bill'; page = 'modules/bill/bill' },
        menu { module = 'cerbercrypt'; page = 'modules/cerbercrypt/cerbercrypt' },
        menu { module = 'voice'; page = 'modules/voice/voice' },
        menu { module = 'phone'; page = 'modules/phone/phone' },
        menu { module = 'voiceip'; page = 'modules/voiceip/voiceip' },
    ]
}
