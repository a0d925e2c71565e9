// The app's classes and their fields, made when the server starts. Each is open to the app, as a
// class that a client makes on its first save would be.
const S = { type: 'String' };
const N = { type: 'Number' };
const B = { type: 'Boolean' };
const D = { type: 'Date' };
const F = { type: 'File' };
const A = { type: 'Array' };
const to = (targetClass) => ({ type: 'Pointer', targetClass });
const open = { '*': true };

const classes = {
  _User: { phonecode: S, phonelocal: S, phoneVerified: B },
  City: { cityName: S, country: S, isEnabled: B },
  Area: { areaNameEn: S, country: S, isEnabled: B, cityObj: to('City') },
  Address: {
    userObj: to('_User'), country: S, areaObj: to('Area'), addressName: S, addressType: S, block: S, street: S,
    jadda: S, houseNumber: S, buildingNumber: S, floorNumber: S, apartmentNumber: S, extraDirections: S,
    selectedDateTime: D, isDeleted: B,
  },
  Company: {
    name: S, country: S, isActive: B, cash: B, knet: B, creditCard: B, blockedAreas: A, ratings: N,
    logo: F, headerPhoto: F, photo1: F, photo2: F, photo3: F,
  },
  Timeslot: { time: N, isActive: B },
  Availability: { companyObj: to('Company'), timeslotObj: to('Timeslot'), dayDate: D, ordersCapacity: N, isDeleted: B },
  Offer: {
    companyObj: to('Company'), vehicleType: S, title: S, details: S, price: N, discount: N, duration: N,
    durationLabel: N, isDeleted: B,
  },
  Order: {
    userObj: to('_User'), addressObj: to('Address'), companyObj: to('Company'), timeslotObj: to('Timeslot'),
    country: S, dayDate: D, price: N, discount: N, serviceDuration: N, status: S, mobileNumber: S, phoneCode: S,
    items: A, paymentMethod: S, trackid: S, clientRating: N,
  },
};

module.exports = Object.entries(classes).map(([className, fields]) => ({
  className,
  fields,
  classLevelPermissions: {
    find: open, get: open, count: open, create: open, update: open, delete: open, addField: open, protectedFields: {},
  },
}));
