// The menu of a contract (the variable "contract"); titles are keys of the msg bundle.
menu {
    title = 'menu.root'
    children = [
        menu { title = 'menu.news'; page = 'kernel/news' },
        menu { title = 'menu.parameters'; page = 'kernel/parameters' },
        menu { title = 'menu.helpdesk'; page = 'plugins/helpdesk/helpdesk'; badge = '#{helpdeskBean.unreadTopicCount}'; badgeUpdate = '#{helpdeskBean.populateTopics()}' },
        menu { title = 'menu.notification'; page = 'plugins/notification/notification'; badge = '#{notificationBean.unreadCount}'; badgeUpdate = '#{notificationBean.populate()}' },
        menu { title = 'menu.dispatch'; page = 'plugins/dispatch/dispatch' },
        menu { title = 'menu.documents'; page = 'plugins/documents/documents' },
    ]
}
