// Billing server stand-in: the seed data. Each list is a list of records; dates are yyyy-MM-dd, counted back
// from today so that the current month always has data.
def day = { int monthsBack, int dayOfMonth ->
    def month = java.time.LocalDate.now().minusMonths(monthsBack)
    month.withDayOfMonth(Math.min(dayOfMonth, month.lengthOfMonth())).toString()
}

[
    // The credentials every SOAP call and plain request must carry (the site's bgbilling.user and password).
    server: [user: 'mybgbilling', password: 'mybgbilling-secret'],

    contracts: [
        [id: 1, title: '1001', password: 'alpha1', comment: 'Иванов Иван Иванович', dateFrom: '2023-02-01',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [1, 12, 13, 14, 15], limit: -100,
         limitMaxDecrease: 500, limitMaxDays: 10],
        [id: 2, title: '1002', password: 'beta2', comment: 'ООО «Ромашка»', dateFrom: '2024-05-15',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [2], modules: [11], limit: 0],
    ],

    modules: [
        [id: 1, name: 'inet', title: 'Интернет'],
        [id: 11, name: 'bill', title: 'Счета'],
        [id: 12, name: 'cerbercrypt', title: 'Цифровое ТВ'],
        [id: 13, name: 'voice', title: 'Телефония'],
        [id: 14, name: 'phone', title: 'Городской телефон'],
        [id: 15, name: 'voiceip', title: 'IP-телефония'],
    ],

    plugins: [
        [name: 'ru.seltevo.bgbilling.plugins.news', enabled: true],
    ],

    users: [
        [id: 1, name: 'Оператор'],
    ],

    labels: [
        [id: 1, title: 'Частные лица'],
        [id: 2, title: 'Организации'],
    ],

    news: [
        [id: 1, title: 'Плановые работы', body: 'В ночь на субботу возможны перерывы связи.\nПриносим извинения.', date: day(0, 1), labels: []],
        [id: 2, title: 'Новый тариф для дома', body: 'Тариф «Домашний» теперь со скоростью 200 Мбит/с.', date: day(1, 10), labels: [1]],
        [id: 3, title: 'Закрывающие документы', body: '<data>Акты за прошлый месяц <b>готовы</b>.</data>', date: day(1, 20), labels: [2]],
    ],

    parameterGroups: [
        [id: 1, title: 'Абонент', attributes: [
            [id: 1, title: 'ФИО', type: 1, read: true, write: false],
            [id: 2, title: 'Адрес', type: 1, read: true, write: true],
            [id: 3, title: 'E-mail', type: 6, read: true, write: true],
            [id: 4, title: 'Телефон', type: 7, read: true, write: true],
            [id: 5, title: 'С договором ознакомлен', type: 3, read: true, write: false],
        ]],
    ],

    parameters: [
        [contractId: 1, parameterId: 1, value: 'Иванов Иван Иванович'],
        [contractId: 1, parameterId: 2, value: 'г. Уфа, ул. Ленина, д. 1, кв. 5'],
        [contractId: 1, parameterId: 3, value: ['ivanov@example.org']],
        [contractId: 1, parameterId: 4, value: ['+7 (917) 000-11-22']],
        [contractId: 2, parameterId: 1, value: 'ООО «Ромашка»'],
        [contractId: 2, parameterId: 3, value: ['office@romashka.example']],
    ],

    paymentTypes: [
        [id: 1, title: 'Наличные'],
        [id: 2, title: 'Банковская карта'],
    ],

    chargeTypes: [
        [id: 1, title: 'Разовая услуга'],
        [id: 2, title: 'Оборудование'],
    ],

    payments: [
        [id: 1, contractId: 1, date: day(2, 3), sum: 600, typeId: 1, comment: ''],
        [id: 2, contractId: 1, date: day(1, 4), sum: 500, typeId: 2, comment: 'Онлайн'],
        [id: 3, contractId: 1, date: day(0, 2), sum: 450, typeId: 2, comment: 'Онлайн'],
        [id: 4, contractId: 2, date: day(1, 6), sum: 3000, typeId: 1, comment: 'Счёт 17'],
    ],

    charges: [
        [id: 1, contractId: 1, date: day(1, 12), sum: 150, typeId: 1, comment: 'Выезд мастера'],
        [id: 2, contractId: 2, date: day(0, 1), sum: 1200, typeId: 2, comment: 'Роутер'],
    ],

    accounts: [
        [contractId: 1, date: day(2, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(1, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(0, 1), title: 'Абонентская плата', sum: 400],
        [contractId: 2, date: day(1, 28), title: 'Абонентская плата', sum: 900],
    ],

    // Internet (module inet, id 1): service types with their traffic type links, the contracts' services and their
    // live sessions (30 of contract 1: two pages of 25 for all its services).
    inetServTypes: [
        [id: 1, title: 'Доступ в Интернет', trafficTypeLinkId: 1],
        [id: 2, title: 'Локальная сеть', trafficTypeLinkId: 2],
    ],

    trafficTypes: [
        [id: 1, title: 'Интернет входящий'],
        [id: 2, title: 'Интернет исходящий'],
        [id: 3, title: 'Локальный'],
    ],

    trafficTypeLinks: [
        [id: 1, title: 'Интернет', trafficTypeIds: [1, 2]],
        [id: 2, title: 'Локальная сеть', trafficTypeIds: [3]],
    ],

    inetServs: [
        [id: 1, contractId: 1, parentId: 0, typeId: 1, title: 'ivanov', dateFrom: '2023-02-01'],
        [id: 2, contractId: 1, parentId: 1, typeId: 2, title: 'ivanov-lan', dateFrom: '2023-02-01'],
        [id: 3, contractId: 1, parentId: 0, typeId: 1, title: 'ivanov-dacha', dateFrom: '2023-06-01', dateTo: day(2, 28)],
    ],

    inetSessions: (1..30).collect { n ->
        [id: n, contractId: 1, inetServId: n <= 26 ? 1 : 2, trafficTypeId: n <= 26 ? 1 + n % 2 : 3, ip: "10.0.0.${n}",
         start: java.time.LocalDateTime.now().minusMinutes(n * 5).withNano(0).toString(), amount: n * 1048576L]
    },

    // Bills (module bill, id 11): the document types a customer may bill himself with (their positions and proposed
    // amounts), the company's bank accounts, the contracts' bills (17 of contract 2: two pages of 15) and invoices.
    billDocTypes: [
        [id: 1, title: 'Счёт за услуги связи', positions: [[id: 1, title: 'Абонентская плата', amount: 900],
                                                          [id: 2, title: 'Дополнительные услуги', amount: 0]]],
        [id: 2, title: 'Счёт на аванс', positions: [[id: 3, title: 'Аванс', amount: 0]]],
    ],

    bankAccounts: [
        [id: 1, title: 'ПАО «Уралбанк», р/с 40702810000000000001', inUse: true],
        [id: 2, title: 'АО «Башкомбанк», р/с 40702810000000000002', inUse: true],
        [id: 3, title: 'АО «Закрытый банк», р/с 40702810000000000003', inUse: false],
    ],

    billDocuments: (1..17).collect { n ->
        [id: n, contractId: 2, number: "Б-${n}", date: day(17 - n, 5), docTypeId: 1, bankAccountId: 1,
         positions: [[title: 'Абонентская плата', amount: 900], [title: 'Дополнительные услуги', amount: n * 10]]]
    },

    invoiceDocuments: [
        [id: 1, contractId: 2, number: 'СФ-1', date: day(2, 28), sum: 900],
        [id: 2, contractId: 2, number: 'СФ-2', date: day(1, 28), sum: 950],
    ],

    // TV cards (module cerbercrypt, id 12): the packets and their price a day, the contracts' cards and the cards'
    // subscriptions (current, ended and one to start in five days).
    tvPackets: [
        [id: 1, title: 'Базовый', price: 5],
        [id: 2, title: 'Кино', price: 7.5],
        [id: 3, title: 'Спорт', price: 6],
        [id: 4, title: 'Детский', price: 3],
    ],

    userCards: [
        [id: 1, contractId: 1, number: '7001-0001', dateFrom: '2024-01-10'],
        [id: 2, contractId: 1, number: '7001-0002', dateFrom: '2024-03-15'],
    ],

    cardPackets: [
        [id: 1, usercardId: 1, packetId: 1, dateFrom: day(6, 1)],
        [id: 2, usercardId: 1, packetId: 2, dateFrom: day(0, 1)],
        [id: 3, usercardId: 1, packetId: 3, dateFrom: day(5, 1), dateTo: day(2, 28)],
        [id: 4, usercardId: 1, packetId: 4, dateFrom: java.time.LocalDate.now().plusDays(5).toString()],
        [id: 5, usercardId: 2, packetId: 1, dateFrom: day(3, 1)],
        [id: 6, usercardId: 2, packetId: 3, dateFrom: java.time.LocalDate.now().plusDays(5).toString()],
    ],

    // Voice (module voice, id 13): kinds of numbers, destinations, the contracts' numbers and their calls, six this
    // month and six the month before; every third call is free.
    voiceAccountTypes: [
        [id: 1, title: 'Городской номер'],
        [id: 2, title: 'Виртуальный номер'],
    ],

    voiceDestinations: [
        [id: 1, title: 'Уфа'],
        [id: 2, title: 'Москва'],
        [id: 3, title: 'Казахстан'],
    ],

    voiceAccounts: [
        [id: 1, contractId: 1, typeId: 1, title: '+7 347 200-10-01', dateFrom: '2023-02-01'],
        [id: 2, contractId: 1, typeId: 2, title: '+7 347 200-10-02', dateFrom: '2024-01-01'],
    ],

    voiceSessions: (1..12).collect { n ->
        [id: n, contractId: 1, accountId: n % 2 == 0 ? 2 : 1, start: day(n <= 6 ? 0 : 1, n <= 6 ? n : n - 6) + 'T10:15:00',
         duration: 60 * n, from: n % 2 == 0 ? '+7 347 200-10-02' : '+7 347 200-10-01', to: "+7 495 000-00-${10 + n}",
         destinationId: 1 + n % 3, amount: n % 3 == 0 ? 0 : n * 1.5]
    },

    // Phone (module phone, id 14) and VoIP (module voiceip, id 15), read with plain XML requests: the contracts'
    // numbers and logins and their calls, 20 this month and 4 the month before; direction 1 incoming, 2 outgoing.
    phoneItems: [
        [id: 1, contractId: 1, title: '+7 347 210-00-01', dateFrom: '2023-02-01'],
        [id: 2, contractId: 1, title: '+7 347 210-00-02', dateFrom: '2023-02-01', dateTo: day(1, 10)],
    ],

    phoneCalls: (1..24).collect { n ->
        [id: n, accountId: n <= 20 ? 1 : 2, start: day(n <= 20 ? 0 : 1, n <= 20 ? 1 + n % 10 : n - 20) + "T${10 + n % 10}:00:00",
         from: n <= 20 ? '+7 347 210-00-01' : '+7 347 210-00-02', to: "+7 347 300-00-${10 + n}",
         destination: n % 2 == 0 ? 'Уфа' : 'Москва', service: n % 4 == 0 ? 'Междугородная связь' : 'Местная связь',
         duration: 30 * n, direction: 2, amount: n % 2 == 0 ? 0 : n * 2]
    },

    voipLogins: [
        [id: 1, contractId: 1, title: 'sip-ivanov', dateFrom: '2023-02-01'],
        [id: 2, contractId: 1, title: 'sip-office', dateFrom: '2024-01-01'],
    ],

    voipCalls: (1..24).collect { n ->
        [id: n, accountId: n % 3 == 0 ? 2 : 1, start: day(n <= 20 ? 0 : 1, n <= 20 ? 1 + n % 10 : n - 20) + "T${10 + n % 10}:30:00",
         from: n % 2 == 0 ? "+7 347 400-00-${10 + n}" : 'sip-ivanov', to: n % 2 == 0 ? 'sip-ivanov' : "+7 495 500-00-${10 + n}",
         destination: n % 2 == 0 ? 'Уфа' : 'Москва', duration: 45 * n, direction: n % 2 == 0 ? 1 : 2, amount: n % 2 == 0 ? 0 : n]
    },

    actions: [
        [id: 1, title: 'Обещанный платёж', description: 'Продлить работу услуг на 3 дня'],
    ],
]
